/*
 * Plain holder of one int field p, with a no-arg constructor.
 */
package qsbk.app.live.model;

public class PositionHolder {
    public int p;

    public PositionHolder() {
    }
}
