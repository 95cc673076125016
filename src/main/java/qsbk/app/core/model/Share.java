package qsbk.app.core.model;

import java.io.Serializable;

/** What a share carries: caption and text (wb_info, for Weibo), picture and link, and the author's nick id (a saved video's watermark). */
public class Share implements Serializable {
    public String title;
    public String caption;
    public String wb_info;
    public String imageUrl;
    public String url;
    public String nick_id;
}
