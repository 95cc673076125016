/*
 * Share message whose payload is a single IdContent value.
 */
package qsbk.app.live.model;

public class ShareMessage extends LiveMessage {
    public IdContent m;
}
