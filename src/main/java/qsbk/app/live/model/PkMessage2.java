/*
 * PositionHolder message that exposes the status from its PkContent, or 0 without content.
 */
package qsbk.app.live.model;

public class PkMessage2 extends PositionHolder {
    public PkContent m;
    public int getPkStatus() {
        return m != null ? m.ps : 0;
    }
}
