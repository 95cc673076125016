/*
 * Contract for objects bound to an Activity, attached and later detached.
 */
package qsbk.app.live.presenter;

import android.app.Activity;

public interface ActivityAttachment
{
    void attachActivity(Activity context);
    void detachActivity();
}
