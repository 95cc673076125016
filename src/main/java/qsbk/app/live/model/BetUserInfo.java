/*
 * Bet-user message whose getters read the sender from getUser() and the amounts from the payload
 * m. Each getter returns 0 when the user or payload is absent, so callers never meet a null and
 * cannot tell a missing value from a real 0.
 */
package qsbk.app.live.model;

/**
 * 游戏押注用户消息：47 结算，48 押注（同一用户同一角色的连续押注合并为一行）。
 */
public class BetUserInfo extends GameIdMessage {

    public BetUserContent m;

    public BetUserInfo() {
    }

    /**
     * getUser() in LiveMessage reaches the user through this method, so getGameUserId and
     * getGameUserOrigin depend on it returning m.
     */
    @Override
    public BetUserContent getLiveMessageContent() {
        return m;
    }

    public long getGameUserId() {
        UserInfo user = getUser();
        return user != null ? user.id : 0;
    }

    public long getGameUserOrigin() {
        UserInfo user = getUser();
        return user != null ? user.origin : 0;
    }

    public long getRoleId() {
        return m != null ? m.roleId : 0;
    }

    public long getGameRoleBetTotal() {
        return m != null ? m.roleBetTotal : 0;
    }

    public long getWinNum() {
        return m != null ? m.winNum : 0;
    }
}
