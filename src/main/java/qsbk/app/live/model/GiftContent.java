/*
 * Gift payload: GiftMessage reads d as the duration, c as the count and g as the id for the icon
 * URL.
 */
package qsbk.app.live.model;

public class GiftContent extends LiveBaseContent {

    public long g;//礼物ID
    public long n;
    public long c;//礼物数量
    public long s;

    public long d;//时长
    public boolean r;

}
