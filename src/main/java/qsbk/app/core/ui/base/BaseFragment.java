/*
 * Base fragment that inflates a subclass layout and then calls initView followed by initData once
 * the host activity is created. Dialog and posting helpers forward to the host only while it is a
 * BaseActivity and still attached; otherwise they do nothing.
 */
package qsbk.app.core.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import qsbk.app.core.R;

public abstract class BaseFragment extends Fragment {
    /**
     * Set in onAttach only when the host is a BaseActivity and cleared in onDetach, so every
     * forwarding call checks it for null.
     */
    private BaseActivity mActivity;
    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initView();

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return getView() != null ? (T) getView().findViewById(id) : null;
    }

    public <T extends View> T findViewById(int id) {
        if (getView() == null) {
            return null;
        }
        return getView().findViewById(id);
    }


    public void hideSavingDialog() {
        if (mActivity != null) {
            mActivity.hideSavingDialog();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs first so that initData can use the views it binds.
        initView();
        initData();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        final FragmentActivity activity = getActivity();
        // A host of any other type leaves mActivity null, turning the helpers below into no-ops.
        if (activity instanceof BaseActivity) {
            mActivity = (BaseActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A delay of zero still queues the runnable on the host rather than running it inline.
     */
    protected void postDelayed(Runnable run) {
        postDelayed(run, 0L);
    }

    protected void removeDelayed(Runnable runnable) {
        if (mActivity != null) {
            mActivity.removeDelayed(runnable);
        }
    }

    /**
     * Needs a TextView with id tv_title in the layout; without one the call does nothing.
     */
    protected void setTitle(String text) {
        TextView title = findViewById(R.id.tv_title);
        if (title != null) {
            title.setText(text);
        }
    }

    public void showSavingDialog(int resId) {
        if (mActivity != null) {
            mActivity.showSavingDialog(resId);
        }
    }

    /**
     * Posts are silently dropped while no BaseActivity host is attached.
     */
    protected void postDelayed(Runnable run, long delayMillis) {
        if (mActivity != null) {
            mActivity.postDelayed(run, delayMillis);
        }
    }

    public void showSavingDialog(String text) {
        if (mActivity != null) {
            mActivity.showSavingDialog(text);
        }
    }
}
