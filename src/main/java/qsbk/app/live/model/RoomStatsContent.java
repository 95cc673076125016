/*
 * Stats payload; LiveStatsMessage fills i, r, t, v and c from index, ratio, total, value and
 * count.
 */
package qsbk.app.live.model;

public class RoomStatsContent extends LiveEmptyPayload {

    public long i;

    public long r;

    public long t;

    public long v;

    public long c;
}
