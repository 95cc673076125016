/*
 * Bet-data message that exposes the per-role bet list from its payload; getGameRoleBetData returns
 * null, not an empty list, when the payload is missing.
 */
package qsbk.app.live.model;

import java.util.List;

/**
 * 游戏押注数据（42）：本回合每个角色的押注（m.p）。
 */
public class GameBetDataMessage extends GameIdMessage {

    public RoomInfoDetail m;

    public GameBetDataMessage() {
    }

    @Override
    public RoomInfoDetail getLiveMessageContent() {
        return m;
    }

    public List<GameState> getGameRoleBetData() {
        return m != null ? m.p : null;
    }
}
