/*
 * Mode payload: ModeMessage2 stores a level in l and a time in t.
 */
package qsbk.app.live.model;

public class ModeInfo extends LiveEmptyPayload {
    public int l;
    public int t;
}
