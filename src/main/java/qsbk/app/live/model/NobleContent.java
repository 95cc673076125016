/*
 * Noble payload of four long fields, which NobleMessage reads.
 */
package qsbk.app.live.model;

public class NobleContent extends LiveBaseContent {

    public long cv;

    public long c;

    public long ci;

    public long cs;
}
