/*
 * Image payload: ImageMessage puts the image URL in p and the timestamp in i.
 */
package qsbk.app.live.model;

public class ImageInfo2 extends LiveEmptyPayload {
    public String p;
    public long i;
}
