/*
 * Global gift banner message whose only content is a share-info payload in m.
 */
package qsbk.app.live.model;

/**
 * 全站礼物横幅（29）。
 */
public class GlobalGift extends LiveMessage {

    public ShareInfoContent m;

    @Override
    public ShareInfoContent getLiveMessageContent() {
        return m;
    }
}
