/*
 * Message whose content, when present, is read as RoundStats to give a game id and a round id.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class GameIdMessage extends LiveMessage {

    //jackson反序列化需要默认构造函数
    public GameIdMessage() {
    }

    public GameIdMessage(long sourceId, int type) {
        super(sourceId, type);

    }

    @JsonIgnore
    public long getGameId() {
        // Casts without a type check, so the content must be a RoundStats or null. Null content
        // gives 0.
        RoundStats contentInfo = (RoundStats) getLiveMessageContent();
        return contentInfo != null ? contentInfo.g : 0;
    }

    /**
     * Same cast as getGameId; JsonIgnore keeps both getters out of Jackson mapping.
     */
    @JsonIgnore
    public long getGameRoundId() {
        RoundStats contentInfo = (RoundStats) getLiveMessageContent();
        return contentInfo != null ? contentInfo.r : 0;
    }
}
