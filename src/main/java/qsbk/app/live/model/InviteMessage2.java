/*
 * Live message carrying an InviteInfo in m; getLiveMessageContent is not overridden here.
 */
package qsbk.app.live.model;

public class InviteMessage2 extends LiveMessage {
    public InviteInfo m;
}
