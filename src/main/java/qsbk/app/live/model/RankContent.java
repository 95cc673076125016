/*
 * Empty-payload subclass adding one int, r, which RankMessage reads as the rank.
 */
package qsbk.app.live.model;

public class RankContent extends LiveEmptyPayload{
    public int r;
}
