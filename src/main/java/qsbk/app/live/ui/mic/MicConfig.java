package qsbk.app.live.ui.mic;

/**
 * Mic-connect switches.
 */
public class MicConfig {
    /**
     * Set once a viewer's own camera joins a mic connection (its local preview is shown).
     */
    public static boolean PRP_ENABLED = false;
}
