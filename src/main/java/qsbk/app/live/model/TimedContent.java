/*
 * Content type that adds one long field t to LiveBaseContent.
 */
package qsbk.app.live.model;

public class TimedContent extends LiveBaseContent {

    public long t;

}
