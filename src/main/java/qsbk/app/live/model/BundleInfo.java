/*
 * Resource loading fields that BundleMessage reads through its getters.
 */
package qsbk.app.live.model;

/**
 * 后台配置的资源加载信息对象
 */
public final class BundleInfo extends LiveBaseContent {

    public int sid;

    public String dwn;

    public String name;

    public String md5;

    public long t;

    public int tp;

}
