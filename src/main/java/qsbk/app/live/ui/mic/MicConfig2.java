package qsbk.app.live.ui.mic;

/**
 * The RTC engine's state for the connection in hand: the channel joined and the uid it was joined as.
 */
public class MicConfig2 {
    public int mUid;
    public String mChannel;
}
