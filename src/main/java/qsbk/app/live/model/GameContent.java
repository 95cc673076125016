/*
 * Truth-or-dare payload holding the game type, the question and an on/off flag, read from keys
 * "p", "q" and "o".
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GameContent extends LiveBaseContent {

    /**
     * 1 表示 真心话 2 表示大冒险
     */
    @JsonProperty("p")
    public int type;

    @JsonProperty("q")
    public String question;

    /**
     * 1 表示开通  0 表示关闭
     */
    @JsonProperty("o")
    public int enable;
}
