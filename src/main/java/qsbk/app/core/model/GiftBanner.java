package qsbk.app.core.model;

import java.io.Serializable;

/** The picture above the gift box and its target: redirect_type 1 web page, 2 full-screen page, 3 noble screen. */
public class GiftBanner implements Serializable {
    public String url;
    public int redirect_type;
    public String redirect_url;
}
