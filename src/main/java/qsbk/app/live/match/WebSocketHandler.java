package qsbk.app.live.match;

import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.LinkedBlockingDeque;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.utils.websocket.WebSocketClient;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveMessageEnvelope;
import qsbk.app.live.model.UserInfo;

/**
 * A live room's socket: frames are read as the room's messages ({@link LiveMessage#parseMessage}),
 * with each sender's avatar made whole from the room's image templates; the heartbeat is
 * {@link LiveMessage#createHeartBeatMessage(long)}. Every message sent waits in the sent queue
 * until the room hands it back (same clientMessageId) or refuses it.
 */
public class WebSocketHandler extends WebSocketClient {
    /**
     * Sent messages kept waiting for their echo at most; the oldest goes first.
     */
    private static final int SENDED_QUEUE_CAPACITY = 100;

    private final LinkedBlockingDeque<Object> mSendedQueue = new LinkedBlockingDeque<>(SENDED_QUEUE_CAPACITY);
    private BaseActivity mActivity;
    private Map<String, String> mImageTemplateMap;

    protected WebSocketHandler() {
    }

    public static WebSocketHandler create() {
        return new WebSocketHandler();
    }

    @Override
    public String getTag() {
        return "live";
    }

    /**
     * Binds the handler to a room screen and the room's image templates (filled as the room loads).
     */
    public void attach(BaseActivity activity, Map<String, String> imageTemplateMap) {
        mActivity = activity;
        mImageTemplateMap = imageTemplateMap;
    }

    public boolean isAttached() {
        return mActivity != null;
    }

    @Override
    public void detach() {
        super.detach();
        mActivity = null;
    }

    public LinkedBlockingDeque<Object> getSendedQueue() {
        return mSendedQueue;
    }

    @Override
    public boolean sendMessage(Object message) {
        boolean sent = super.sendMessage(message);
        if (sent && message instanceof LiveMessageEnvelope
                && ((LiveMessageEnvelope) message).getMessageType() != 0) {
            while (!mSendedQueue.offerLast(message)) {
                mSendedQueue.pollFirst();
            }
        }
        return sent;
    }

    @Override
    protected Object createHeartBeatMessage() {
        return LiveMessage.createHeartBeatMessage(AppHelper.getInstance().getUserInfoProvider().getUserOrigin());
    }

    @Override
    protected Object parseMessage(byte[] bytes) throws Exception {
        LiveMessage message = LiveMessage.parseMessage(mObjectMapper, bytes);
        UserInfo user = message.getUser();
        Map<String, String> templates = mImageTemplateMap;
        if (user != null && templates != null && !TextUtils.isEmpty(user.template) && user.avatar != null) {
            // The avatar comes as the part that fills the "$" of one of the room's templates.
            String template = templates.get(user.template);
            if (template != null) {
                user.avatar = template.replace("$", user.avatar);
                user.template = null;
            }
        }
        return message;
    }
}
