/*
 * Holds one int, ps, which PkMessage2 reads as the PK status.
 */
package qsbk.app.live.model;

public class PkContent {
    public int ps;
}
