/*
 * Extends the wallet payload with three longs: i, s and u.
 */
package qsbk.app.live.model;

public class RewardMessage2 extends WalletContent{
    public long i;
    public long s;
    public long u;
}
