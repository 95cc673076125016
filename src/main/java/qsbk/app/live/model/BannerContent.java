/*
 * Jackson-mapped payload of a banner message: short JSON keys map to fields by @JsonProperty or by
 * field name, and BannerMessage turns these fields into ratio, colors, text and link.
 */
package qsbk.app.live.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class BannerContent extends LiveBaseContent {

    @JsonProperty("i")
    public long id;

    public String hw;//比例，格式 "a:b"
    public String t;

    public String h;//提示文案，优先于 desc 显示

    public String wu;//网页地址

    public String p;//礼物图标

    public String sc;//背景渐变起始颜色
    public String ec;//背景渐变结束颜色

    @JsonProperty("g")
    public int tag;

    @JsonProperty("d")
    public String desc;

    @JsonProperty("c")
    public long anchorId;

    /**
     * Jackson fills fields only for keys that are present, so a payload without "cs", "stc" or
     * "stw" keeps these initial values.
     */
    @JsonProperty("cs")
    public long anchorOrigin = 2;

    @JsonProperty("stc")
    public String strokeColor = "#00000000";

    @JsonProperty("stw")
    public int strokeWidth = 0;
}
