/*
 * Jackson's JsonProperty maps the socket's short keys onto readable fields, and the class has no
 * logic.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * 直播间在线用户（头像列表、PK 双方的贡献榜）。
 */
public class OnlineUser {

    @JsonProperty("i")
    public long id;

    @JsonProperty("s")
    public long source;

    @JsonProperty("a")
    public String avatar;

    @JsonProperty("ms")
    public int mysteryMan;
}
