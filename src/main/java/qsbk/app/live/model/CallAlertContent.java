/*
 * Call alert payload that Jackson fills from short JSON keys. It holds the anchor and user sides
 * of the call (ids, sources, names, avatars, VIP levels), plus round, call type, status, duration,
 * gift and coupon counts.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 连麦提示消息对象
 *
 */
public class CallAlertContent extends LiveBaseContent {

    /**
     * micUserId and micAnchorId are ints, while anchorId and userId are longs.
     */
    @JsonProperty("w")
    public int micUserId;


    @JsonProperty("c")
    public long anchorId;

    @JsonProperty("s")
    public long anchorSource;

    @JsonProperty("z")
    public String content;

    @JsonProperty("y")
    public String push;


    @JsonProperty("i")
    public long roundId;

    @JsonProperty("d")
    public int callType;

    @JsonProperty("e")
    public String anchorName;

    @JsonProperty("r")
    public String anchorAvatar;

    @JsonProperty("t")
    public long duration;

    @JsonProperty("g")
    public long giftCount;


    @JsonProperty("j")
    public int status;

    @JsonProperty("a")
    public long userId;

    @JsonProperty("v")
    public String userAvatar;


    @JsonProperty("f")
    public long couponCount;


    /**
     * The two-letter keys vt, vf and vd sit beside the single-letter v key and must match exactly
     * to bind.
     */
    @JsonProperty("vt")
    public int anchorVip;

    @JsonProperty("vf")
    public int userVip;


    @JsonProperty("p")
    public int type;


    @JsonProperty("l")
    public String micChannel;

    @JsonProperty("m")
    public int micAnchorId;

    @JsonProperty("o")
    public long userSource;


    @JsonProperty("n")
    public String userName;


    @JsonProperty("vd")
    public int retweetUserVideo;


    @JsonProperty("b")
    public int alertType;

}
