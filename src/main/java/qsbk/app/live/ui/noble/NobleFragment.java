/*
 * Shows one tier's privilege grid. onCreate reads the tier level from the arguments that
 * newInstance stores. initData builds a NobleAdapter over the shared privilege list in a
 * four-column grid, using the list that initView finds.
 */
package qsbk.app.live.ui.noble;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import qsbk.app.core.model.Badge;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.util.NobleManager;
import qsbk.app.live.R;

public class NobleFragment extends BaseFragment {
    private long mNobleLevel;

    protected RecyclerView mRecyclerView;

    /**
     * The level travels in the arguments, so a fragment recreated by the system gets it back in
     * onCreate.
     */
    public static Fragment newInstance(long mNobleLevel) {
        Bundle args = new Bundle();
        args.putLong("level", mNobleLevel);
        Fragment fragment = new NobleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_noble_fragment;
    }

    @Override
    protected void initData() {
        List<Badge> data = NobleManager.instance().getNoblePrivileges();
        final NobleAdapter adapter = new NobleAdapter(getActivity(), data, mNobleLevel);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 4, GridLayoutManager.VERTICAL, false);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The header at position 0 spans all 4 columns; each privilege takes one.
                return position == 0 ? 4 : 1;
            }
        });
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments leave the level at 0.
            mNobleLevel = args.getLong("level", 0);
        }
    }
}
