/*
 * Base for live-room presenters; it keeps the activity as a LiveBaseActivity when it is one, else
 * mActivity stays null, which isAnchor reports as not anchor.
 */
package qsbk.app.live.presenter;

import android.app.Activity;

import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;

public abstract class LivePresenter extends LiveComponent {
    protected LiveBaseActivity mActivity;

    public LivePresenter(Activity activity) {
        super(activity);
        if (activity instanceof LiveBaseActivity) {
            this.mActivity = (LiveBaseActivity)activity;
        }
    }

    protected boolean isAnchor() {
        return mActivity != null && mActivity.isAnchor();
    }

    public boolean filterMessage(LiveMessage liveMessage) {
        return false;
    }
}
