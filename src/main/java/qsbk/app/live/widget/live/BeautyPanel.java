/*
 * Bottom-anchored dialog that lets the user tune beauty settings through three tabs: stickers,
 * beauty sliders and color filters. Tab clicks switch between a grid of sliders and one shared
 * horizontal list, and the list takes either the sticker adapter or the filter adapter. Slider
 * moves, filter picks, sticker picks and a press-and-hold switch are each forwarded to a listener
 * that the host supplies through the setters, so those listeners must be set before the user can
 * act. Sliders start from fractions kept in PreferenceStore. Stickers beyond a built-in "none"
 * entry are fetched from the server only when the panel is built with showSticky.
 */
package qsbk.app.live.widget.live;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.CachePaths;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.adapter.BeautyFilterAdapter;
import qsbk.app.live.adapter.EffectRecyclerAdapter;
import qsbk.app.live.model.BeautyFilter;
import qsbk.app.live.model.ResourceInfo;
import qsbk.app.live.render.effect.EffectItem;

public class BeautyPanel extends BaseDialog {
    /**
     * When true, the sticker tab is shown and opened first and stickers are requested from the
     * server. It is read by initSticky and initData, so it must already be set when initView runs.
     */
    private boolean showSticky = false;
    public BeautyPanel(Context context) {
        super(context);
    }

    public BeautyPanel(Context context, boolean showSticky) {
        super(context);
        this.showSticky = showSticky;
    }


    private TextView tv_sticky;
    private TextView tv_beauty;
    private TextView tv_filter;

    private ImageView iv_beauty_switch;
    private GridLayout gd_beauty;
    private RecyclerView mRecyclerView;

    private DiscreteSeekBar seekbar_face;
    private DiscreteSeekBar seekbar_eye;
    private DiscreteSeekBar seekbar_skin;
    private DiscreteSeekBar seekbar_grind;

    @Override
    public int getLayoutId() {
        return R.layout.view_beauty;
    }

    @Override
    public int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    public void initData() {
        // Opens the starting tab by simulating a click, which runs the tab listener registered in
        // initView, so initView must have run first. Without stickers the panel opens on the
        // beauty tab.
        if (showSticky) {
            tv_sticky.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tv_sticky, View.VISIBLE);
            tv_sticky.performClick();
        } else {
            tv_sticky.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tv_sticky, View.GONE);
            tv_beauty.performClick();
        }
    }

    @Override
    public void initView() {
        tv_sticky = (TextView) findViewById(R.id.tv_sticky);
        tv_beauty = (TextView) findViewById(R.id.tv_beauty);
        tv_filter = (TextView) findViewById(R.id.tv_filter);

        iv_beauty_switch = (ImageView) findViewById(R.id.iv_beauty_switch);
        gd_beauty = (GridLayout) findViewById(R.id.gd_beauty);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);

        tv_sticky.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Exactly one tab is marked selected, and the same three-way pattern repeats in
                // each tab listener.
                tv_sticky.setSelected(true);
                tv_beauty.setSelected(false);
                tv_filter.setSelected(false);

                gd_beauty.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(gd_beauty, View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mRecyclerView, View.VISIBLE);
                // The sticker and filter tabs share mRecyclerView, so each click swaps in its own
                // adapter together with its own horizontal layout manager.
                mRecyclerView.setAdapter(mEffectAdapter);
                mRecyclerView.setLayoutManager(mEffectLayoutManager);
            }
        });

        tv_beauty.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                tv_sticky.setSelected(false);
                tv_beauty.setSelected(true);
                tv_filter.setSelected(false);

                gd_beauty.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(gd_beauty, View.VISIBLE);
                // The beauty tab only hides the list and leaves whichever adapter was last set on
                // it.
                mRecyclerView.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(mRecyclerView, View.GONE);
            }
        });

        tv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                tv_sticky.setSelected(false);
                tv_beauty.setSelected(false);
                tv_filter.setSelected(true);

                gd_beauty.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(gd_beauty, View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                VdsAgent.onSetViewVisibility(mRecyclerView, View.VISIBLE);
                mRecyclerView.setAdapter(mFilterAdapter);
                mRecyclerView.setLayoutManager(mFilterLayoutManager);
            }
        });

        // This is needed because onTouch returns false. The view's own touch handling must claim
        // ACTION_DOWN, or the later ACTION_UP and ACTION_CANCEL events that turn beauty back on
        // would not reach this listener.
        iv_beauty_switch.setClickable(true);
        // Beauty is switched off while the button is held and back on when released
        iv_beauty_switch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (beautySwitchListener != null) {
                            beautySwitchListener.onBeautySwitch(false);
                        }
                        break;
                    // CANCEL is handled like UP, so beauty is restored even when the gesture is
                    // taken away from the button.
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (beautySwitchListener != null) {
                            beautySwitchListener.onBeautySwitch(true);
                        }
                        break;
                    default:
                        break;
                }
                // Not consuming the event leaves normal press and click handling to the view.
                return false;
            }
        });

        seekbar_face = (DiscreteSeekBar) findViewById(R.id.seekbar_face);
        seekbar_eye = (DiscreteSeekBar) findViewById(R.id.seekbar_eye);
        seekbar_skin = (DiscreteSeekBar) findViewById(R.id.seekbar_skin);
        seekbar_grind = (DiscreteSeekBar) findViewById(R.id.seekbar_grind);

        initSticky();
        initBeautySeekbar();
        initFilters();
    }

    private void initBeautySeekbar() {
        // Each slider restores a stored fraction scaled by its max and truncated to int. For
        // example, with a max of 100 and the default eye value 0.5, the thumb starts at 50. Eye
        // and blur default to half, while skin and thin default to full.
        seekbar_eye.setProgress((int) (seekbar_eye.getMax() * PreferenceStore.instance().getFloat("beauty_eye", 0.5f)));
        seekbar_skin.setProgress((int) (seekbar_skin.getMax() * PreferenceStore.instance().getFloat("beauty_color", 1.0f)));
        seekbar_face.setProgress((int) (seekbar_face.getMax() * PreferenceStore.instance().getFloat("beauty_thin", 1.0f)));
        seekbar_grind.setProgress((int) (seekbar_grind.getMax() * PreferenceStore.instance().getFloat("beauty_blur", 0.5f)));

        // Listeners are attached only after the restore, so setting the initial progress does not
        // forward values to seekBeautyListener.
        seekbar_eye.setOnProgressChangeListener(discreteSeekbar);
        seekbar_skin.setOnProgressChangeListener(discreteSeekbar);
        seekbar_face.setOnProgressChangeListener(discreteSeekbar);
        seekbar_grind.setOnProgressChangeListener(discreteSeekbar);
    }


    private DiscreteSeekBar.OnProgressChangeListener discreteSeekbar = new DiscreteSeekBar.OnProgressChangeListener() {
        @Override
        public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {
            // One listener serves all four sliders and routes by view id. The raw progress, not a
            // fraction, is passed on. seekBeautyListener must be set before the user drags a
            // slider, since it is called without a null check.
            final int id = discreteSeekBar.getId();
            if (id == R.id.seekbar_eye) {
                seekBeautyListener.onEyeSeek(i);
            } else if (id == R.id.seekbar_skin) {
                seekBeautyListener.onSkinSeek(i);
            } else if (id == R.id.seekbar_grind) {
                seekBeautyListener.onGrindSeek(i);
            } else if (id == R.id.seekbar_face) {
                seekBeautyListener.onFaceSeek(i);
            }
        }

        @Override
        public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
        }

        @Override
        public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
        }
    };

    private BeautyFilterAdapter mFilterAdapter;
    private LinearLayoutManager mFilterLayoutManager;

    private void initFilters() {
        List<BeautyFilter> filters = new ArrayList<>();
        // Original comes first. Each filter pairs a display label with an identifier string.
        filters.add(new BeautyFilter(AppHelper.getString(R.string.live_filter_origin), "beauty_filter_origin"));
        filters.add(new BeautyFilter(AppHelper.getString(R.string.live_filter_ziran), "beauty_filter_ziran"));
        filters.add(new BeautyFilter(AppHelper.getString(R.string.live_filter_danya), "beauty_filter_danya"));
        filters.add(new BeautyFilter(AppHelper.getString(R.string.live_filter_fennen), "beauty_filter_fennen"));
        filters.add(new BeautyFilter(AppHelper.getString(R.string.live_filter_qingxin), "beauty_filter_qingxin"));
        filters.add(new BeautyFilter(AppHelper.getString(R.string.live_filter_hongrun), "beauty_filter_hongrun"));

        mFilterAdapter = new BeautyFilterAdapter(getContext(), filters);
        // Picks are relayed to filterListener, which must be set through setFilterListener before
        // a filter is tapped, because it is called without a null check.
        mFilterAdapter.setOnFilterListener(new BeautyFilterAdapter.OnFilterListener() {
            @Override
            public void setFilter(BeautyFilter filter) {
                filterListener.setFilter(filter);
            }
        });

        mFilterLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    }

    private EffectRecyclerAdapter mEffectAdapter;
    private LinearLayoutManager mEffectLayoutManager;

    private void loadSticky() {
    }

    private void initSticky() {
        // The list always starts with a single entry that has the delete icon, an empty path and
        // the live_filter_none label. It gives a "none" choice even when nothing is fetched.
        List<EffectItem> mEffects = new ArrayList<>();
        mEffects.add(new EffectItem("", R.drawable.ic_delete_all, "", 0, 0, AppHelper.getString(R.string.live_filter_none), "", ""));
        // The adapter holds this same list, so items appended in the response callback appear
        // after notifyDataSetChanged. Chosen paths go to mOnEffectActivatedListener, which must be
        // set first.
        mEffectAdapter = new EffectRecyclerAdapter(getContext(), mEffects, new EffectRecyclerAdapter.OnEffectActivatedListener() {
            @Override
            public void onEffectActivated(String path) {
                mOnEffectActivatedListener.onEffectActivated(path);
            }
        });

        mEffectLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);

        if (showSticky) {
            // The request is made only when showSticky is true. If it does not succeed, the list
            // keeps only the built-in entry.
            RequestManager.getInstance().get(ApiUrls.LIVE_BEAUTY_BUNDLE, new JsonResponseCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    List<ResourceInfo> data = response.getListResponse("data", new TypeToken<List<ResourceInfo>>() {
                    });
                    // A missing data list and null entries are skipped. Each bundle's local path
                    // is the beauty bundle cache directory followed by its sid.
                    if (data != null) {
                        for (ResourceInfo d : data) {
                            if (d != null) {
                                EffectItem effectItem = new EffectItem(d.dwn, 0, CachePaths.getBeautyBundlePath() + d.sid, 4, 1, d.name, d.img, d.m);
                                mEffects.add(effectItem);
                            }
                        }
                        mEffectAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    private BeautySwitchListener beautySwitchListener;

    /**
     * Receives false while the switch button is held, and true on release or cancel. Setting it is
     * optional, since every call is null-checked.
     */
    public void setBeautySwitchListener(BeautySwitchListener beautySwitchListener) {
        this.beautySwitchListener = beautySwitchListener;
    }

    private BeautyFilterAdapter.OnFilterListener filterListener;

    public void setFilterListener(BeautyFilterAdapter.OnFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    /**
     * Receives the path of the sticker chosen in the sticker list. It must be set before a sticker
     * is chosen, because the adapter callback calls it without a null check.
     */
    public void setOnEffectActiviatedListener(EffectRecyclerAdapter.OnEffectActivatedListener listener) {
        this.mOnEffectActivatedListener = listener;
    }

    private EffectRecyclerAdapter.OnEffectActivatedListener mOnEffectActivatedListener;

    private BeautySeekListener seekBeautyListener;

    public void setSeekBeautyListener(BeautySeekListener seekBeautyListener) {
        this.seekBeautyListener = seekBeautyListener;
    }

    /**
     * open is false to turn beauty off and true to turn it back on.
     */
    public interface BeautySwitchListener {
        void onBeautySwitch(boolean open);
    }

    /**
     * Each method receives the slider's raw integer position, not a fraction of its max.
     */
    public interface BeautySeekListener {
        void onFaceSeek(int progress);

        void onEyeSeek(int progress);

        void onSkinSeek(int progress);

        void onGrindSeek(int progress);
    }
}
