package qsbk.app.live.model;

public class FilterMessage extends LiveMessage {

    public ToggleInfo m;

    /**
     * Stores label in m.filter and enable in m.beauty; label may be null.
     */
    public FilterMessage(long sourceId, int type, String label, boolean enable) {
        super(sourceId, type);

        m = new ToggleInfo();
        m.filter = label;
        m.beauty = enable;
    }

    //jackson反序列化需要默认构造函数
    public FilterMessage() {
    }


    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }
}
