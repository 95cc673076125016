/*
 * Plain holder for an upload key and token.
 */
package qsbk.app.feed.ui.publish;

public class UploadToken {
    public String key;
    public String token;
    public UploadToken() {
    }
}
