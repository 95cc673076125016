/*
 * Count payload made of plain numeric fields on top of the base content.
 */
package qsbk.app.live.model;

public class LiveCountContent extends LiveBaseContent {
    public long c;

    public long cn;

    public int n;

    public long g;

    public long p;
}
