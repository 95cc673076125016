/*
 * Live message whose content is a ListContent2, returned as its base type.
 */
package qsbk.app.live.model;

public class ListMessage2 extends LiveMessage {
    public ListContent2 m;

    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }
}
