/*
 * Live message whose content is a TimeRangeContent of two longs.
 */
package qsbk.app.live.model;

public class UserNoticeMessage extends LiveMessage {
    public TimeRangeContent m;
    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }

}
