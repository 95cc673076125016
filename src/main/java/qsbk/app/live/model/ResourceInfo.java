/*
 * Plain holder of five string fields: name, img, m, dwn and sid.
 */
package qsbk.app.live.model;

public class ResourceInfo {
    public String name;
    public String img;
    public String m;
    public String dwn;
    public String sid;

}
