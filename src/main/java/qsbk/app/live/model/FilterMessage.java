package qsbk.app.live.model;

public class FilterMessage extends LiveMessage {

    public ToggleInfo m;

    /**
     * Stores label in m.f and enable in m.b; label may be null.
     */
    public FilterMessage(long sourceId, int type, String label, boolean enable) {
        super(sourceId, type);

        m = new ToggleInfo();
        m.f = label;
        m.b = enable;
    }

    //jackson反序列化需要默认构造函数
    public FilterMessage() {
    }


    @Override
    public LiveBaseContent getLiveMessageContent() {
        return m;
    }
}
