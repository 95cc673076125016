/*
 * Holds a game outcome: c starts at UNKNOWN_RESULT (-1) until set, p is the result group, and
 * isShunZi is true only when e equals "s".
 */
package qsbk.app.live.model;

import java.util.List;

public class GameResult {
    public static final int UNKNOWN_RESULT = -1;

    public int c = UNKNOWN_RESULT;

    public List<Integer> p;

    public long r;
    public String e;//s 代表的是顺子

    public int getResult() {
        return c;
    }

    public List<Integer> getResultGroup() {
        return p;
    }

    public boolean isShunZi(){
        return "s".equals(e);
    }

}
