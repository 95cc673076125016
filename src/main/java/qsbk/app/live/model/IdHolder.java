/*
 * Base type that gives subclasses such as LiveRecord a single long i.
 */
package qsbk.app.live.model;

/**
 * <p>数据id基类</p><br/><br/>
 *
 *
 */
public class IdHolder {
    public long i;
}
