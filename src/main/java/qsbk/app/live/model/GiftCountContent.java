/*
 * Payload with gift id g, count n and a flag r that defaults to false.
 */
package qsbk.app.live.model;

public class GiftCountContent extends LiveBaseContent {
    public long g;
    public int n;

    public boolean r = false;//是否有追加
}
