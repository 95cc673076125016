/*
 * Game state with bet, total bet, role id and rate values plus a nested GameResult; getResultGroup
 * forwards to that result and returns null when none is set.
 */
package qsbk.app.live.model;

import java.util.List;

public class GameState {
    public long s;
    public long v;
    public long i;
    public float t;

    public GameResult r;

    public GameResult getGameResult() {
        return r;
    }

    public long getMeBet() {
        return s;
    }

    public float getRate() {
        return t;
    }

    public List<Integer> getResultGroup(){
        return r != null ? r.getResultGroup() : null;
    }

    public long getRoleId() {
        return i;
    }

    public long getTotalBet() {
        return v;
    }
}
