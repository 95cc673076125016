package qsbk.app.core.net.response;

import java.util.List;
import java.util.Map;

import qsbk.app.core.model.Badge;
import qsbk.app.core.model.NobleData;

/** The noble config reply: each level's data, the levels each level highlights, and the privileges. */
public class NobleResponse {
    public Map<Long, NobleData> noble_map;
    public Map<Long, List<Long>> noble_light;
    public List<Badge> noble_privilege;
}
