/*
 * The no-argument constructor leaves m null; the other passes the user id and type up, then fills
 * m.
 */
package qsbk.app.live.model;

public class ImageMessage extends LiveMessageEnvelope {

    public ImageInfo2 m;

    public ImageMessage() {
    }

    public ImageMessage(long userId, int messageType, String imageUrl, long timestamp) {
        super(userId, messageType);
        m = new ImageInfo2();
        m.p = imageUrl;
        m.i = timestamp;
    }
}
