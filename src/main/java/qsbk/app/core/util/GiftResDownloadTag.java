/*
 * Carries a download's id (stored as a string), md5, type key and URL extension from binding to
 * the completion and error handlers; toString formats it for logs.
 */
package qsbk.app.core.util;

public class GiftResDownloadTag {
    public String giftId;
    public String md5;
    public String key;
    public String extension;

    public GiftResDownloadTag(Object id, String md5, String key, String extension) {
        this.giftId = String.valueOf(id);
        this.md5 = md5;
        this.key = key;
        this.extension = extension;
    }

    @Override
    public String toString() {
        return key + giftId + "#" + md5 + "#" + extension;
    }
}
