/*
 * Shows a card for an audio room with its cover, title, room number, a horizontal list of hosts
 * and a follow button for the room's author. The constructor only stores the room ids, the room
 * model and the permission flag. initData needs the views that initView looks up, so initView must
 * run first. initData binds the stored values, then loadData fetches the host list and fresh title
 * and cover. The follow button flips the author's follow state at once and flips it back if the
 * request fails. Title, cover, follow flag and follower count are written straight into the passed
 * CommonVideo and its author.
 */
package qsbk.app.live.ui.audio;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.ui.BrowseLargeImageActivity;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.widget.BaseDialog;
import qsbk.app.core.widget.ShadowContainer;
import qsbk.app.live.R;
import qsbk.app.live.model.UserBrief;

/**
 * 语音房的房间卡片弹窗。
 */
public class AudioRoomCardDialog extends BaseDialog {

    /**
     * Shared with the adapter by reference, so it must be changed in place and then followed by
     * notifyDataSetChanged. After a successful load it always holds at least one entry.
     */
    private ArrayList<UserBrief> mItems = new ArrayList<>();//主持人数据集

    private LinearLayoutManager mLayoutManager;
    private AudioRoomCardAdapter mAdapter;

    //RecyclerView
    private RecyclerView mRecyclerView;
    public ShadowContainer mActionLL;
    public TextView mActionTv;
    public ImageView mActionIcon;
    public LinearLayout action_lin;

    private SimpleDraweeView ivAvatar;
    private TextView tvAudioRoomChange;
    private TextView tvAudioRoomTitle;
    private TextView tvAudioRoomId;
    private TextView tvAudioRoomModify;

    /**
     * The numeric id is sent to the server; mAudioRoomId is the string shown and copied on long
     * press.
     */
    private long mRoomId;
    private String mAudioRoomId;
    private CommonVideo mLive;
    private boolean mHasPermission;

    public AudioRoomCardDialog(Context context, long roomId, String room, CommonVideo video, boolean hasPermission) {
        super(context);
        mRoomId = roomId;
        mAudioRoomId = room;
        mLive = video;
        mHasPermission = hasPermission;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_audio_room_card;
    }

    @Override
    protected void initData() {
        mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The base context is cast to BaseActivity, so this throws ClassCastException when the
        // dialog is hosted by any other kind of context.
        mAdapter = new AudioRoomCardAdapter(this, (BaseActivity) getBaseContext(), mItems);
        mRecyclerView.setAdapter(mAdapter);

        ivAvatar.setImageURI(mLive.getThumbUrl());
        tvAudioRoomTitle.setText(mLive.getContent());
        // The localized label is joined to " %s", and the room id string fills that slot.
        tvAudioRoomId.setText(String.format(Locale.getDefault(), AppHelper.getString(R.string.audio_room) + " %s", mAudioRoomId));
        tvAudioRoomId.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed.
                AppHelper.copyToClipboard(AppHelper.getInstance().getAppContext(), mAudioRoomId, R.string.nick_id_copy_success);
                return false;
            }
        });

        // The request is asynchronous, so the title and cover bound above stay visible until the
        // response replaces them. updateFollowUI reads mLive.author, which must therefore be
        // non-null.
        loadData();
        updateFollowUI();

        ivAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Opens the cover URL in the full-screen image viewer, then closes the card.
                Intent intent = new Intent(getContext(), BrowseLargeImageActivity.class);
                intent.putExtra("url", mLive.getThumbUrl());
                getBaseContext().startActivity(intent);
                dismiss();
            }
        });

        // Only users with permission get the edit-title and change-cover controls. Before they are
        // shown, the title's left margin is set to 33dp converted to pixels.
        if (mHasPermission) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvAudioRoomTitle.getLayoutParams();
            params.leftMargin = ScreenUtils.dp2Px(33);

            tvAudioRoomModify.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvAudioRoomModify, View.VISIBLE);
            tvAudioRoomModify.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // Outside an AudioRoomActivity the tap does nothing and the dialog stays open.
                    if (getBaseContext() instanceof AudioRoomActivity) {
                        ((AudioRoomActivity) getBaseContext()).requestChangeCaption();
                        dismiss();
                    }
                }
            });

            tvAudioRoomChange.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(tvAudioRoomChange, View.VISIBLE);
            tvAudioRoomChange.setOnClickListener(new View.OnClickListener() {
                @Override
                @Instrumented
                public void onClick(View v) {
                    com.bytedance.applog.q3.a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // Same rule as the edit button: the activity opens the cover picker, and the
                    // card closes only when that activity is present.
                    if (getBaseContext() instanceof AudioRoomActivity) {
                        ((AudioRoomActivity)getBaseContext()).toSelectPic();
                        dismiss();
                    }
                }
            });
        } else {
            tvAudioRoomModify.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvAudioRoomModify, View.GONE);
            tvAudioRoomChange.setVisibility(View.GONE);
            VdsAgent.onSetViewVisibility(tvAudioRoomChange, View.GONE);
        }

        mActionLL.setOnClickListener(new View.OnClickListener() {
            @Override
            @Instrumented
            public void onClick(View v) {
                com.bytedance.applog.q3.a_2.onClick(v);
                VdsAgent.onClick(this, v);
                // Toggles the follow state; see requestFollow for the optimistic update and the
                // rollback.
                requestFollow();
            }
        });
    }

    @Override
    protected void initView() {
        ivAvatar = findViewById(R.id.iv_audio_room_avatar);
        tvAudioRoomChange = findViewById(R.id.tv_audio_room_change);
        tvAudioRoomTitle = findViewById(R.id.tv_audio_room_title);
        tvAudioRoomId = findViewById(R.id.tv_audio_room_id);
        tvAudioRoomModify = findViewById(R.id.tv_audio_room_modify);
        mRecyclerView = findViewById(R.id.recyclerview);
        mActionLL = findViewById(R.id.action_shadow);
        mActionTv = findViewById(R.id.btn_action);
        mActionIcon = findViewById(R.id.icon_action);
        action_lin = findViewById(R.id.action_lin);
    }

    /**
     * 拉取数据
     */
    public void loadData() {
        // Requests the host list for mRoomId. The response also carries the current room title
        // ("content") and cover ("cover").
        RequestManager.getInstance().get(ApiUrls.LIVE_EMCEE_LIST, new JsonResponseCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("room_id", Long.toString(mRoomId));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Hosts are read from the list under key "e".
                List<UserBrief> emcees = response.getListResponse("e", new TypeToken<List<UserBrief>>() {
                });
                mItems.clear();
                // When there are no hosts, one blank UserBrief is added, so the list still shows a
                // single item.
                if (emcees == null || emcees.isEmpty()) {
                    UserBrief emcee = new UserBrief();
                    mItems.add(emcee);
                } else {
                    mItems.addAll(emcees);
                }
                mAdapter.notifyDataSetChanged();

                // The server's title overwrites the local one, both on the model and on screen.
                mLive.content = response.getSimpleDataStr("content");
                tvAudioRoomTitle.setText(mLive.getContent());

                // The new cover keeps the query string of the old thumbnail. Example: old
                // "a.jpg?w=100" with new cover "b.jpg?x=1" gives "b.jpg?w=100". Without a "?" in
                // the old URL, the cover is taken as it is.
                if (!TextUtils.isEmpty(mLive.thumbnail_url) && mLive.thumbnail_url.contains("?")) {
                    // 新封面地址沿用原缩略图地址 "?" 之后的参数
                    String[] s = mLive.thumbnail_url.split("\\?");
                    String s1 = response.getSimpleDataStr("cover");
                    String[] ss = s1.split("\\?");
                    mLive.thumbnail_url = ss[0] + "?" + s[1];
                } else {
                    mLive.thumbnail_url = response.getSimpleDataStr("cover");
                }
                ivAvatar.setImageURI(mLive.getThumbUrl());
            }
        });
    }

    //***************************
    // region: [ FOLLOW ANCHOR ]
    //***************************
    public void updateFollowUI() {
        // Followed: grey shadow, followed background, no icon. Not followed: follow text, icon
        // shown, pink shadow.
        if (mLive.author.isFollow()) {
            mActionTv.setText(AppHelper.getString(R.string.user_has_followed));
            mActionLL.setShadowColor(0x33B2B2B2);//20% B2B2B2
            action_lin.setBackgroundResource(R.drawable.live_at_btn_bg_followed);
            mActionIcon.setVisibility(View.GONE);
        } else {
            mActionTv.setText(AppHelper.getString(R.string.user_follow));
            mActionIcon.setVisibility(View.VISIBLE);
            action_lin.setBackgroundResource(R.drawable.live_at_btn_bg);
            mActionLL.setShadowColor(0x33FD35E2);//20% FD35E2
        }
    }

    private void requestFollow() {
        String url;
        // The endpoint is chosen from the state before the flip: a followed author gets unfollow.
        if (mLive.author.isFollow()) {
            url = ApiUrls.USER_UNFOLLOW_NEW;
        } else {
            url = ApiUrls.USER_FOLLOW_NEW;
        }
        // The flag flips before the request is sent, so the button changes at once. onFailed flips
        // it back.
        mLive.author.is_follow = !mLive.author.is_follow;
        updateFollowUI();
        final String finalUrl = url;
        RequestManager.getInstance().post(url, new JsonResponseCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The captured URL decides the parameter names, because is_follow has already been
                // flipped and no longer shows which call this is.
                if (finalUrl.equals(ApiUrls.USER_FOLLOW_NEW)) {
                    params.put("f_source", mLive.author.getOrigin() + "");
                    params.put("f_uid", mLive.author.getOriginId() + "");
                } else {
                    params.put("unf_source", mLive.author.getOrigin() + "");
                    params.put("unf_uid", mLive.author.getOriginId() + "");
                }
                return params;
            }

            @Override
            public void onFailed(int err, String msg) {
                mLive.author.is_follow = !mLive.author.is_follow;
                updateFollowUI();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // The flag already holds the new state here. Example: not followed with count 10
                // becomes followed after the flip, and on success the count becomes 11.
                if (mLive.author.isFollow()) {
                    mLive.author.followed_count++;
                } else {
                    mLive.author.followed_count--;
                }

                // The activity is told about the author's new follow state so other parts of the
                // room can update.
                if (getBaseContext() instanceof AudioRoomActivity) {
                    ((AudioRoomActivity) getBaseContext()).onFollowAnchorSuccess(mLive.author);
                }
            }
        });
    }
    //*****************************
    // endregion: [ FOLLOW ANCHOR ]
    //*****************************
}
