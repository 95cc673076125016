/*
 * Base for pieces of a live screen that work through their host activity: view lookup, strings,
 * finishing and delayed runnables all delegate to it. The activity given to the constructor is
 * attached at once. Delayed posting and the resume flag need the host to be a BaseActivity;
 * otherwise they do nothing or report false.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import qsbk.app.core.ui.base.BaseActivity;

public abstract class LiveComponent implements ActivityAttachment {

    protected FragmentActivity mParentActivity;
    protected BaseActivity mBaseActivity;

    public LiveComponent(Activity attachedActivity) {
        attachActivity(attachedActivity);
    }

    /**
     * Shorthand for findViewById; the view type is inferred at the call site.
     */
    protected <T extends View> T $(int resId) {
        return findViewById(resId);
    }

    @Override
    public void attachActivity(Activity activity) {
        // The host must be a FragmentActivity or this cast throws ClassCastException;
        // mBaseActivity is set only for BaseActivity hosts.
        mParentActivity = (FragmentActivity) activity;
        if (activity instanceof BaseActivity) {
            mBaseActivity = (BaseActivity) activity;
        }
    }

    @Override
    public void detachActivity() {
    }

    public <T extends View> T findViewById(int resId) {
        return mParentActivity.findViewById(resId);
    }

    public void finish() {
        mParentActivity.finish();
    }

    public FragmentActivity getActivity() {
        return mParentActivity;
    }

    public BaseActivity getBaseActivity() {
        return mBaseActivity;
    }

    public String getString(int resId) {
        return mParentActivity.getString(resId);
    }

    public boolean isFinishing() {
        return mParentActivity.isFinishing();
    }

    public boolean isOnResume() {
        return mBaseActivity != null ? mBaseActivity.isOnResume : false;
    }



    public void postDelayed(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public void removeDelayed(Runnable runnable) {
        if (mBaseActivity != null) {
            mBaseActivity.removeDelayed(runnable);
        }
    }

    public void postDelayed(Runnable runnable, long delay) {
        if (mBaseActivity != null) {
            mBaseActivity.postDelayed(runnable, delay);
        }
    }
}
