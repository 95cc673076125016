/*
 * Builds an invite message of type 212 for the current user, whose id AppHelper's user info
 * provider must supply at construction; the payload carries the status, target id and source.
 */
package qsbk.app.live.model;

import qsbk.app.core.util.AppHelper;

public class InviteMessage3 extends LiveMessageEnvelope {
    public InviteContent m;

    public InviteMessage3(long id, long source, int status) {
        super(AppHelper.getInstance().getUserInfoProvider().getUserId(), 212);
        m = new InviteContent();
        m.invite = status;
        m.user_id = id;
        m.user_source = source;
    }
}
