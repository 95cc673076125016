/*
 * Mic payload of five long fields; AlertMessage carries it.
 */
package qsbk.app.live.model;

public class MicContent extends LiveBaseContent {
    public long c;

    public long i;

    public long p;

    public long d;

    public long v;
}
