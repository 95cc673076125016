package qsbk.app.remix.model;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import qsbk.app.core.util.PreferenceStore;
import qsbk.app.ye.videotools.R;
import qsbk.app.ye.videotools.filter.LookupFilter;

/** The video filters by name, each a colour lookup image of the video toolkit; "None" is no filter. */
public class VideoFilterData {
    public static final String NONE = "None";

    private static final Map<String, Integer> LOOKUPS = new LinkedHashMap<>();

    static {
        LOOKUPS.put("Kelvin", R.drawable.kelvin_map);
        LOOKUPS.put("Nashville", R.drawable.nashville_map);
        LOOKUPS.put("Lomo", R.drawable.lomo_map);
        LOOKUPS.put("Inkwell", R.drawable.inkwell_map);
        LOOKUPS.put("XPro", R.drawable.xpro_map);
        LOOKUPS.put("Sexy", R.drawable.sexy);
        LOOKUPS.put("Angel", R.drawable.angel);
        LOOKUPS.put("BlackWhite", R.drawable.blackwhite);
    }

    /** The lookup filter of that name, or null for "None" or an unknown name. */
    public static LookupFilter getFilter(Context context, String name) {
        Integer lookup = name == null ? null : LOOKUPS.get(name);
        return lookup == null ? null : new LookupFilter(context, lookup);
    }

    /** The filter the user chose last on the record screen. */
    public static String getLastChoosedFilter() {
        return PreferenceStore.instance().getString("last_choosed_filter", NONE);
    }
}
