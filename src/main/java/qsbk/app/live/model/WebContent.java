/*
 * Payload holding a URL string e and an int show time t for WebMessage.
 */
package qsbk.app.live.model;

public class WebContent extends LiveBaseContent{
    public String e;
    public int t;

}
