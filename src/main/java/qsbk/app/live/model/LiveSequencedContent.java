/*
 * Wallet content extended with one extra long field, i.
 */
package qsbk.app.live.model;

public class LiveSequencedContent extends WalletContent {
    public long i;
}
