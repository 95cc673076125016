/*
 * Payload of four long values; DurationMessage reads g, c and d from it.
 */
package qsbk.app.live.model;

public class DurationContent extends LiveBaseContent {
    public long g;
    public long c;
    public long d;
    public long s;
}
