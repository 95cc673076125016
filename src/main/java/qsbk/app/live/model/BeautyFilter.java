/*
 * Describes a beauty filter by a display name and a drawable resource name. Identity, hashing and
 * the short name all derive from the resource name alone; the display name plays no part in them.
 * getResourceId turns the resource name into a drawable id on each call, through the application
 * context.
 */
package qsbk.app.live.model;

import android.content.Context;

import qsbk.app.core.util.AppHelper;

public class BeautyFilter {

    public static final String PREFIX_BEAUTY_FILTER = "beauty_filter_";
    public String filterName;
    public String resourceId;

    public BeautyFilter(String filterName, String resourceId) {
        this.filterName = filterName;
        this.resourceId = resourceId;
    }

    public String getFilterName() {
        return filterName;
    }

    /**
     * Looks the drawable up by name in the app's own package on every call;
     * Resources.getIdentifier returns 0 when no drawable has that name.
     */
    public int getResourceId() {
        Context context = AppHelper.getInstance().getAppContext();
        return context.getResources().getIdentifier(resourceId, "drawable", context.getPackageName());
    }

    /**
     * Hash and equality both use only resourceId, so two filters with different filterName values
     * but the same resource count as equal, for example in a set.
     */
    @Override
    public int hashCode() {
        return this.resourceId.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so a subclass instance never equals a BeautyFilter.
        if (o == null || o.getClass() != BeautyFilter.class) return false;
        BeautyFilter beautyFilter = (BeautyFilter) o;
        return this.resourceId.equals(beautyFilter.resourceId);
    }

    /**
     * Strips the "beauty_filter_" prefix if present: "beauty_filter_soft" gives "soft". Names
     * without the prefix come back unchanged.
     */
    public String name() {
        if (resourceId.startsWith(PREFIX_BEAUTY_FILTER)) {
            return resourceId.substring(PREFIX_BEAUTY_FILTER.length());
        }
        return resourceId;
    }

}
