/*
 * Truth-or-dare game message. Its GameContent supplies the game type, the question and an enable
 * flag. getUserName and getContent are overridden so that the game title and the question stand in
 * for a sender name and text, and both fall back to an empty string when m is null.
 */
package qsbk.app.live.model;

import qsbk.app.core.util.AppHelper;
import qsbk.app.live.R;

/**
 * 主播 真心话 大冒险游戏
 */
public class GameMessage extends LiveMessage {

    public GameContent m;

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }

    /**
     * Unlike the overridden getters, this one needs m to be non-null.
     */
    public int getGameType() {
        return m.type;
    }

    /**
     * Picks a title from the game type: TRUE_WORDS (1) gives the truth string and ONE_VS_ONE (2)
     * the adventure string. Any other type, or a null m, gives an empty string.
     */
    @Override
    public String getUserName() {
        String title = "";

        if (m != null) {
            if (m.type == OneVsOneMessage.TRUE_WORDS) {
                title = AppHelper.getString(R.string.live_one_vs_one_truth);
            } else if (m.type == OneVsOneMessage.ONE_VS_ONE) {
                title = AppHelper.getString(R.string.live_one_vs_one_adventure);
            }
        }
        return title;
    }

    @Override
    public String getContent() {
        return m != null ? m.question : "";
    }

    /**
     * Needs m to be non-null, unlike getContent, which returns "" when m is absent.
     */
    public String getQuestion() {
        return m.question;
    }

    /**
     * True only when enable is exactly 1; a null m gives false.
     */
    public boolean isOneVsOneEnable() {
        return m != null && m.enable == 1;
    }
}
