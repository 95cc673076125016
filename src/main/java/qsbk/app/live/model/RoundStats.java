/*
 * Base round payload with two longs, r and g, extended by RoundDetail.
 */
package qsbk.app.live.model;

/**
 * 直播间回合统计对象
 *
 */
public class RoundStats extends LiveBaseContent {

    public long r;

    public long g;
}
