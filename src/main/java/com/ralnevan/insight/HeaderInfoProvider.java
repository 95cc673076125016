package com.ralnevan.insight;

import java.util.Map;

/**
 * Supplied by the host app: the parameters and identities attached to every crash report.
 */
public interface HeaderInfoProvider {

    /** Common header params of the host; may be null. The returned map may be modified. */
    Map<String, Object> getCommonParams();

    /** Extra host-defined info; may be null. */
    Map<String, Object> getCustomInfo();

    String getDeviceId();

    String getUserId();
}
