package qsbk.app.core.net.response;

import java.util.List;
import java.util.Map;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.ItemDetail;

/**
 * The live config reply (cached by ConfigManager): every gift by id, the animation and expression
 * effects, and the market items ("scene" resources) by id.
 */
public class ConfigResponse {
    public Map<Long, GiftData> all_gift_data;
    public List<GiftData> anime_effect;
    public List<GiftData> express_effect;
    public Map<Long, ItemDetail> scene_ani;
}
