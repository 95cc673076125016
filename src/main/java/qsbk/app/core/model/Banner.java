package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A list-page carousel picture (ratio: its height over its width) and where a tap leads: redirect_type "web" (redirect_url), "live" or
 * "audio" (the room of anchor redirect_source/redirect_id) or "user" (that user's page).
 */
public class Banner implements Serializable {
    public String url;
    public double ratio;
    public String redirect_type;
    public String redirect_url;
    public long redirect_id;
    public long redirect_source;
    public long platform_id;
}
