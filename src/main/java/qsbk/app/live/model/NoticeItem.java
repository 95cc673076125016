/*
 * One entry of ItemTemplateList's items, with eight short-named fields.
 */
package qsbk.app.live.model;

/**
 * 提示项
 */
public class NoticeItem {

    public long   i;

    public int    o;

    public String n;

    public long   m;

    public String d;

    public String c;

    public int p;

    public String t;
}
