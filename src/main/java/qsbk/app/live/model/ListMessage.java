/*
 * Live message whose content is a ListContent of mic user entries.
 */
package qsbk.app.live.model;

public class ListMessage extends LiveMessage {
    public ListContent m;

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }
}
