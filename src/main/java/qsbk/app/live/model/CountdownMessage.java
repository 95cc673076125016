/*
 * Countdown envelope: the no-arg constructor leaves m null, and the other builds the content with
 * the given status.
 */
package qsbk.app.live.model;

public class CountdownMessage extends LiveMessageEnvelope {

    public CountdownContent m;

    public CountdownMessage() {
    }

    public CountdownMessage(long seq, int type, int countdownStatus) {
        super(seq, type);
        m = new CountdownContent();
        m.t = countdownStatus;
    }
}
