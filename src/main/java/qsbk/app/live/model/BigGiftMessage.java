package qsbk.app.live.model;

/**
 * 大礼物宝箱出现（118、119）；开宝箱是 BoxMessage（131）。载荷同 BoxMessage。
 */
public class BigGiftMessage extends BoxMessage {
}
