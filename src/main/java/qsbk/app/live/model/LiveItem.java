package qsbk.app.live.model;

/**
 * An entry of LiveItemListMessage.items; nothing reads its fields yet.
 */
public class LiveItem {
}
