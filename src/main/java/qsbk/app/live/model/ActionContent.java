/*
 * Extends the wallet payload with two long values, i and f, which EnterRoomMessage fills.
 */
package qsbk.app.live.model;

public class ActionContent extends WalletContent {
    public long i;
    public long f;
}
