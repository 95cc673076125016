/*
 * Payload with a content string d and the current rank r.
 */
package qsbk.app.live.model;

public class TopContent extends LiveBaseContent {
    public String d;
    //当前排名
    public int r;
}
