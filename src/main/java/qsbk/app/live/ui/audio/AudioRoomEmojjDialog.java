/*
 * Shows a paged grid of expressions taken from ConfigManager's expression list, with a dot
 * indicator that tracks the page. When the list is missing, initData registers a config-update
 * callback and forces a refresh; dismiss clears that callback again. Tapping an item passes its
 * Long tag to AudioRoomActivity.sendEmojj and closes the dialog. Each show also starts a
 * gift-resource update check and rebinds the adapter.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.GiftResDownloadManager;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.DotView;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.widget.gridpager.GridPagerLayoutManager;
import qsbk.app.live.widget.gridpager.GridPagerSnapHelper;

public class AudioRoomEmojjDialog extends BaseDialog implements EmptyPlaceholderView.OnEmptyClickListener {

    private DotView mDotView;
    private RecyclerView mRecyclerView;
    private EmptyPlaceholderView mEmptyView;
    private List<GiftData> mItems = new ArrayList<>();
    private AudioRoomEmojjAdapter mAdapter;
    private GridPagerSnapHelper mGridPagerSnapHelper;
    private GridPagerLayoutManager mLayoutManager;

    public AudioRoomEmojjDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the callback registered in initData, so a later config update no longer calls
        // back into this closed dialog.
        ConfigManager.instance().setUpdateConfigCallback(null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_audio_room_emojj;
    }

    @Override
    protected void initData() {
        List<GiftData> faceItems = ConfigManager.instance().getExpressList();
        // On a null or empty list a forced config refresh starts. On success initData runs again
        // only if the list now has items; otherwise the failure text is shown.
        if (faceItems != null && faceItems.size() != 0) {
            // 有数据，展示
            mEmptyView.hide();
            // When initData is re-entered from the callback, the earlier pass added nothing, so
            // mItems is still empty and the items are not added twice.
            mItems.addAll(faceItems);
            mAdapter.notifyDataSetChanged();
        } else {
            //没有数据，则更新一次
            ConfigManager.instance().setUpdateConfigCallback(new ConfigManager.ConfigUpdateCallback() {
                @Override
                public void onSuccess() {
                    List<GiftData> items = ConfigManager.instance().getExpressList();
                    if (items != null && items.size() != 0) {
                        initData();
                    } else {
                        // The refresh succeeded but returned no expressions; the failure text gets
                        // a retry action that leads to onEmptyClick.
                        mEmptyView.setEmptyTextAndAction(R.string.live_load_fail, AudioRoomEmojjDialog.this);
                    }
                }

                @Override
                public void onFailed(int err) {
                    mEmptyView.setEmptyTextAndAction(R.string.live_load_fail, AudioRoomEmojjDialog.this);
                }
            });
            // The forced update reports back through the callback just registered, while the
            // progress bar is shown.
            ConfigManager.instance().updateConfigInfo(true);
            mEmptyView.showProgressBar();
        }
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
        mDotView = findViewById(R.id.dot_gifts);
        mEmptyView = findViewById(R.id.empty_view);
        mLayoutManager = new GridPagerLayoutManager(2, 4, 1);
        mLayoutManager.setOnPageChangeListener(new GridPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelect(final int pageIndex) {
                // Page changes are posted to the dot view's queue rather than applied while the
                // layout manager is still working.
                mDotView.post(new Runnable() {
                    @Override
                    public void run() {
                        mDotView.setSelectedDot(pageIndex);
                    }
                });
            }

            @Override
            public void onPageSizeChanged(final int pageSize) {
                mDotView.post(new Runnable() {
                    @Override
                    public void run() {
                        mDotView.setDotCount(pageSize);
                    }
                });
            }
        });
        mAdapter = new AudioRoomEmojjAdapter(getContext(), mItems, new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Only a Long tag is treated as an expression id. The dialog's context is
                // unwrapped from ContextThemeWrapper to reach the hosting activity.
                Object tag = v.getTag();
                Context context = ((ContextThemeWrapper) getContext()).getBaseContext();
                if (context instanceof AudioRoomActivity && tag instanceof Long) {
                    ((AudioRoomActivity) context).sendEmojj((Long)tag);
                }
                // The dialog closes on every tap, even when nothing was sent.
                dismiss();
            }
        });
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setHasFixedSize(true);
        AppHelper.weakenRecyclerViewAnimations(mRecyclerView);

        // 启用分页滑动
        mGridPagerSnapHelper = new GridPagerSnapHelper();
        // Makes scrolling stop on whole pages of the grid instead of free scrolling.
        mGridPagerSnapHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    public void onEmptyClick(View v) {
        // Retries the forced refresh. The result reaches the callback registered in initData as
        // long as the dialog has not been dismissed since.
        ConfigManager.instance().updateConfigInfo(true);
    }

    @Override
    public void show() {
        super.show();
        VdsAgent.showDialog(this);
        // Checks for gift resource updates each time the dialog opens. The null check skips the
        // rebind if the adapter does not exist yet.
        GiftResDownloadManager.checkUpdate();
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }
}
