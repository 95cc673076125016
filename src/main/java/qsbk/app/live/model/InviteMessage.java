/*
 * Invite envelope whose seq is the current user's id, taken from AppHelper, and whose
 * RewardMessage2 payload carries the reward id with the until and start values.
 */
package qsbk.app.live.model;

import qsbk.app.core.util.AppHelper;

public class InviteMessage extends LiveMessageEnvelope {

    public RewardMessage2 m = new RewardMessage2();

    public InviteMessage(int type, int rewardId) {
        // The short form passes 0 for both until and start.
        this(type, rewardId, 0, 0);
    }

    public InviteMessage(int type, int rewardId, long until, long start) {
        super(AppHelper.getInstance().getUserInfoProvider().getUserId(), type);
        m.i = rewardId;
        m.u = until;
        m.s = start;
    }

}
