/*
 * Payload with two longs, g and n, which GiftMessage2 exposes as gift id and count.
 */
package qsbk.app.live.model;

public class GiftContent2 extends LiveBaseContent{
    public long g;
    public long n;
}
