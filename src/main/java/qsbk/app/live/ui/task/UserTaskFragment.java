/*
 * Shows one task list in a vertical RecyclerView, choosing which list from its type argument. Type
 * 0 uses the host activity's newbie list and type 1 its daily list, taking that activity's list
 * instance directly rather than fetching data. When the host has a slide handle, which happens
 * only in bottom-dialog mode, scrolling locks or unlocks slide-to-dismiss.
 */
package qsbk.app.live.ui.task;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.r0adkll.slidr.model.SlidrInterface;

import java.util.List;

import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.live.R;
import qsbk.app.live.model.UserTask;

public class UserTaskFragment extends BaseFragment {

    private int mTaskType;
    protected RecyclerView mRecyclerView;

    /**
     * The type is kept in arguments so it survives fragment recreation by the state pager adapter.
     */
    public static Fragment newInstance(int type) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        Fragment fragment = new UserTaskFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_user_task_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A missing type defaults to 0, the newbie list.
            mTaskType = args.getInt("type", 0);
        }
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    protected void initData() {
        // The list stays null when the host isn't UserTaskActivity or the type is neither 0 nor 1,
        // and the adapter then receives null.
        List<UserTask> list = null;
        if (getActivity() instanceof UserTaskActivity) {
            if (mTaskType == 0) {
                list = ((UserTaskActivity) getActivity()).mNewbieTasks;
            } else if (mTaskType == 1) {
                list = ((UserTaskActivity) getActivity()).mDailyTasks;
            }
        }
        UserTaskAdapter adapter = new UserTaskAdapter(getActivity(), list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        if (getActivity() instanceof UserTaskActivity) {
            // The handle is read once here. It is null in normal mode, so no scroll listener is
            // added there.
            final SlidrInterface slidr = ((UserTaskActivity) getActivity()).mSlidr;
            if (slidr != null) {
                mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        // Checked only when scrolling stops. If content remains above,
                        // slide-to-dismiss is locked so a downward drag scrolls the list. At the
                        // top it is unlocked so the same drag dismisses.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            if (recyclerView.canScrollVertically(-1)) {
                                slidr.lock();
                            } else {
                                slidr.unlock();
                            }
                        }
                    }
                });
            }
        }
    }
}
