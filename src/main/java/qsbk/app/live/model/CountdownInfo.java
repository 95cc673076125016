/*
 * Adds only the round id rd to the inherited payload fields.
 */
package qsbk.app.live.model;

public class CountdownInfo extends LiveEmptyPayload {
    /**
     * 回合 id
     */
    public long rd;
}
