/*
 * Redirect payload that RedirectMessage reads; it falls back to 0 and null when absent.
 */
package qsbk.app.live.model;

public class RedirectContent extends LiveBaseContent {

    /**
     * 跳转类型
     */
    public int rt;

    /**
     * 跳转地址
     */
    public String ru;

}
