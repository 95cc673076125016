package qsbk.app.core.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A privilege (noble or guard): icon and label, light/dark icons, and its description frames by
 * level (key 0 is the default).
 */
public class Badge implements Serializable {
    public long id;
    public String icon;
    public String label;
    public String light_icon;
    public String dark_icon;
    public Map<Long, FrameInfo> frame;
}
