/*
 * Room stats message. The full constructor copies index, ratio, total, value and count into
 * RoomStatsContent fields i, r, t, v and c. The no-argument constructor serves deserialization.
 */
package qsbk.app.live.model;

public class LiveStatsMessage extends LiveMessageEnvelope {

    public RoomStatsContent m;

    public LiveStatsMessage(long sourceId, int type, long index, long ratio, long total, long value, long count) {
        super(sourceId, type);

        m = new RoomStatsContent();
        m.i = index;
        m.r = ratio;
        m.t = total;
        m.v = value;
        m.c = count;
    }

    //必须有一个默认构造函数
    public LiveStatsMessage() {

    }
}
