/*
 * Guard payload with one count c, which GuardMessage reads back.
 */
package qsbk.app.live.model;

public class GuardContent extends LiveBaseContent {

    public int c;

}
