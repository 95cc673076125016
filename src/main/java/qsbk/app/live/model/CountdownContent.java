/*
 * Countdown payload whose t holds the status that CountdownMessage writes into it.
 */
package qsbk.app.live.model;

public class CountdownContent extends LiveEmptyPayload {

    public int t;

}
