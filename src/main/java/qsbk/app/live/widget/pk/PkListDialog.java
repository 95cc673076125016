/*
 * Shows a dialog where the streaming host picks a PK opponent from a list loaded over HTTP, or
 * starts random matching with a visible countdown. loadPkList fills mDatas, which the adapter
 * shares, and a tapped row is handed to the activity's mPkPresenter. The match button switches
 * between the startMatch and cancelMatch states according to its own text, and a non-null
 * mCountDownTimer marks a match in progress. On dismiss, the seconds left in a running match are
 * passed to the presenter's showPkMatching.
 */
package qsbk.app.live.widget.pk;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.live.R;
import qsbk.app.live.adapter.PkListAdapter;
import qsbk.app.live.model.PkRoomInfo;
import qsbk.app.live.ui.LivePushActivity;

/**
 * pk列表和匹配
 */
public class PkListDialog extends BaseDialog {

    private TextView mPkMatchTitle;
    private FrameLayout mPkMatchLayout;
    /**
     * Five avatar slots, filled in initView in layout order. startMatch hides them, cancelMatch
     * shows them again, and loadPkList fills them from the matchers list by index.
     */
    private ArrayList<SimpleDraweeView> mPkMatchAvatars = new ArrayList<>();

    private FrameLayout mPkMatchingLayout;
    private TextView mPkMatchTime;
    private TextView mPkMatchBtn;

    private RecyclerView mRecyclerView;
    private EmptyPlaceholderView mEmpty;

    /**
     * Backing list shared with mAdapter. loadPkList clears and refills it in place, so the adapter
     * shows the new rows after notifyDataSetChanged.
     */
    private ArrayList<PkRoomInfo> mDatas = new ArrayList<>();
    private PkListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;

    /**
     * Non-null only while a match countdown runs. dismiss and the row-click handler treat it as
     * the matching flag, so cancelTimer must set it back to null.
     */
    private CountDownTimer mCountDownTimer;

    private LivePushActivity mLivePushActivity;

    /**
     * Whole seconds left in the match countdown, updated on each tick. A positive value given at
     * construction makes initView resume matching.
     */
    private long mSecondUntilFinished;

    /**
     * The optional trailing argument is the seconds left of a match already running, and only its
     * first value is used. When it is omitted the field stays 0 and the dialog opens idle.
     */
    public PkListDialog(LivePushActivity activity, long... secondUntilFinished) {
        super(activity);
        this.mLivePushActivity = activity;
        if (secondUntilFinished.length > 0) {
            this.mSecondUntilFinished = secondUntilFinished[0];
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_pk_list;
    }

    @Override
    protected void initData() {
        // Uses mRecyclerView, so initView must have run before this. Loading of the room list
        // starts at the end.
        mLayoutManager = new LinearLayoutManager(mLivePushActivity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new PkListAdapter(mLivePushActivity, mDatas);
        mAdapter.setOnClickListener(new PkListAdapter.PkItemClickListener() {
            @Override
            public void onClick(PkRoomInfo room) {
                if (mLivePushActivity != null) {
                    // A running match is cancelled first, through the presenter with no dialog
                    // passed and locally through cancelMatch, so a direct PK request does not
                    // overlap random matching.
                    if (mCountDownTimer != null) {
                        ToastUtils.Short(R.string.live_pk_match_cancel_tips);
                        mLivePushActivity.mPkPresenter.cancelPkMatch(null);
                        cancelMatch();
                    }
                    mLivePushActivity.mPkPresenter.requestPk(room);
                }
                // Dismisses even when the activity is null. Because cancelMatch has already set
                // the timer to null, dismiss does not report a match to showPkMatching.
                PkListDialog.this.dismiss();
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(itemAnimator);
        // 优化
        mRecyclerView.setHasFixedSize(true);

        loadPkList();
    }

    @Override
    protected void initView() {
        mRecyclerView = (RecyclerView) $(R.id.recyclerview);
        mEmpty = (EmptyPlaceholderView) $(R.id.empty);

        mPkMatchTitle = (TextView) $(R.id.tv_pk_match);
        mPkMatchLayout = (FrameLayout) $(R.id.fl_pk_match);

        // Order matters: slot i here receives matcher i in loadPkList.
        mPkMatchAvatars.add((SimpleDraweeView) findViewById(R.id.avatar_match_1));
        mPkMatchAvatars.add((SimpleDraweeView) findViewById(R.id.avatar_match_2));
        mPkMatchAvatars.add((SimpleDraweeView) findViewById(R.id.avatar_match_3));
        mPkMatchAvatars.add((SimpleDraweeView) findViewById(R.id.avatar_match_4));
        mPkMatchAvatars.add((SimpleDraweeView) findViewById(R.id.avatar_match_5));

        mPkMatchingLayout = (FrameLayout) $(R.id.fl_pk_matching);
        mPkMatchTime = (TextView) $(R.id.tv_pk_match_time);
        mPkMatchBtn = (TextView) $(R.id.btn_pk_match);
        mPkMatchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // The button text is the state. startMatch sets the cancel label and cancelMatch
                // the start label, so any other text is treated as a cancel. The dialog itself is
                // passed to the presenter in both cases.
                if (TextUtils.equals(mPkMatchBtn.getText(), AppHelper.getString(R.string.live_pk_start_match))) {
                    ToastUtils.Short(R.string.live_pk_match_tips);
                    mLivePushActivity.mPkPresenter.requestPkMatch(PkListDialog.this);
                } else {
                    ToastUtils.Short(R.string.live_pk_match_cancel_tips);
                    mLivePushActivity.mPkPresenter.cancelPkMatch(PkListDialog.this);
                }
            }
        });

        findViewById(R.id.iv_up).setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                PkListDialog.this.dismiss();
            }
        });

        // Resumes a match begun before this dialog was created, using the seconds given to the
        // constructor.
        if (mSecondUntilFinished > 0) {
            startMatch(mSecondUntilFinished);
        }
    }

    @Override
    protected boolean cancelOutside() {
        return false;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void dismiss() {
        // Checked before cancelTimer sets the timer to null. For example, with 12 seconds left the
        // presenter gets showPkMatching(12).
        if (mCountDownTimer != null && mSecondUntilFinished > 0) {
            mLivePushActivity.mPkPresenter.showPkMatching(mSecondUntilFinished);
        }
        cancelTimer();
        super.dismiss();
    }

    /**
     * @param millisInFuture 倒计时总时间(秒)
     */
    public void startMatch(long millisInFuture) {
        // Switches to the matching state: the matching panel is shown, the avatars are hidden, and
        // the button becomes the cancel button.
        mPkMatchingLayout.setVisibility(View.VISIBLE);
        VdsAgent.onSetViewVisibility(mPkMatchingLayout, View.VISIBLE);
        for (SimpleDraweeView avatar : mPkMatchAvatars) {
            avatar.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(avatar, View.GONE);
        }
        mPkMatchBtn.setBackgroundResource(R.drawable.bg_dialog_pk_list_btn_cancel);
        mPkMatchBtn.setText(R.string.live_pk_cancel_match);

        // Stops any earlier countdown, so repeated calls never leave two timers ticking.
        cancelTimer();
        // The argument is in seconds despite its name, so 30 becomes 30000 ms, with a tick every
        // 500 ms. A tick with 29500 ms left stores 29 (integer division) and shows "29S".
        mCountDownTimer = new CountDownTimer(millisInFuture * 1000, 500) {

            @Override
            public void onTick(long millisUntilFinished) {
                mSecondUntilFinished = millisUntilFinished / 1000;
                mPkMatchTime.setText(mSecondUntilFinished + "S");
            }

            @Override
            public void onFinish() {
                // When the time runs out, the dialog returns to the idle state and shows the miss
                // toast.
                cancelMatch();
                ToastUtils.Short(R.string.live_pk_match_miss);
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Reverses the UI changes made by startMatch and stops the countdown. It also works when no
     * timer is running, because cancelTimer checks for null.
     */
    public void cancelMatch() {
        mPkMatchingLayout.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(mPkMatchingLayout, View.GONE);
        for (SimpleDraweeView avatar : mPkMatchAvatars) {
            avatar.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(avatar, View.VISIBLE);
        }
        mPkMatchBtn.setBackgroundResource(R.drawable.bg_dialog_pk_list_btn);
        mPkMatchBtn.setText(R.string.live_pk_start_match);

        cancelTimer();
    }

    private void cancelTimer() {
        // Setting the reference to null is what ends the matching state that dismiss and the row
        // click check.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    private void loadPkList() {
        // The progress spinner stays in the placeholder until one of the callbacks replaces or
        // hides it.
        mEmpty.showProgressBar();
        RequestManager.getInstance().get(ApiUrls.LIVE_PK_LIST, new RequestCallback() {
            @Override
            public void onFailed(int reason, String msg) {
                // With no rows loaded yet, the match section and the list are hidden and the
                // failure message is shown. If earlier rows exist they stay visible, and only the
                // spinner is hidden.
                if (mDatas.isEmpty()) {
                    mPkMatchTitle.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mPkMatchTitle, View.GONE);
                    mPkMatchLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mPkMatchLayout, View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mRecyclerView, View.GONE);
                    mEmpty.setTextOnly(msg, mLivePushActivity.getResources().getColor(R.color.color_793D00));
                } else {
                    mEmpty.hide();
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                // The room list comes from the "msg" field of the response and replaces all old
                // rows.
                mDatas.clear();
                mDatas.addAll(AppHelper.fromJson(data.optString("msg"),
                        new TypeToken<List<PkRoomInfo>>() {
                        }));
                mAdapter.notifyDataSetChanged();
                // With no rooms, the match section and the list are hidden and the empty text is
                // shown instead.
                if (mDatas.isEmpty()) {
                    mPkMatchTitle.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mPkMatchTitle, View.GONE);
                    mPkMatchLayout.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mPkMatchLayout, View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    VdsAgent.onSetViewVisibility(mRecyclerView, View.GONE);
                    mEmpty.setTextOnly(mLivePushActivity.getString(R.string.live_pk_choose_empty),
                            mLivePushActivity.getResources().getColor(R.color.color_793D00));
                } else {
                    mRecyclerView.setVisibility(View.VISIBLE);
                    VdsAgent.onSetViewVisibility(mRecyclerView, View.VISIBLE);
                    mEmpty.hide();

                    // The "matchers" field supplies the avatars for the match section. A missing
                    // or empty list leaves the slots as they were.
                    List<PkRoomInfo> macthers = AppHelper.fromJson(data.optString("matchers"),
                            new TypeToken<List<PkRoomInfo>>() {
                            });
                    if (macthers == null || macthers.isEmpty()) {
                        return;
                    }
                    for (int i = 0; i < macthers.size(); i++) {
                        // Only as many matchers as there are slots are shown. For example, seven
                        // matchers fill all five slots and two are dropped, while three fill slots
                        // 0 to 2 and leave slots 3 and 4 unchanged.
                        if (i < mPkMatchAvatars.size()) {
                            mPkMatchAvatars.get(i).setImageURI(macthers.get(i).Avatar);
                        }
                    }
                }
            }
        }, "pk_list", true);
    }
}
