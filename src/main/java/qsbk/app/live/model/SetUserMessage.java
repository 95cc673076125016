/*
 * Message of type 205 sent under the current user's id. It marks or clears another user, and the
 * boolean is stored as 1 or 0.
 */
package qsbk.app.live.model;

import qsbk.app.core.util.AppHelper;

public class SetUserMessage extends LiveMessage {

    public SetUserContent m;

    public SetUserMessage(boolean set, long user_id, long user_source) {
        super(AppHelper.getInstance().getUserInfoProvider().getUserId(), 205);

        m = new SetUserContent();
        m.set = set ? 1 : 0;
        m.user_id = user_id;
        m.user_source = user_source;
    }
}
