/*
 * Content type holding four public numeric fields, with no behaviour of its own.
 */
package qsbk.app.live.model;

public class LivePkStatusContent extends LiveBaseContent {
    public long d;
    public long o;
    public int s;
    public long tr;
}
