/*
 * Runs the anchor's side of a one-to-one video call. It loads the anchor's call settings, lets the
 * anchor pick and upload a cover, and goes online by creating a room and opening the socket link.
 * It then fetches a publish URL and pushes the camera stream while waiting for callers. The start
 * button enters toStart, which calls itself again after each async step (config load, cover
 * upload, room creation) until toStartLive can push. Publisher errors feed a capped back-off
 * retry. The settings panel changes price, online status and free-card acceptance, and each call
 * phase switches which overlays are visible.
 */
package qsbk.app.live.ui.ovo;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.contrarywind.view.WheelView;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.location.LocationCache;
import qsbk.app.core.location.LocationCallback;
import qsbk.app.core.location.LocationInfo;
import qsbk.app.core.location.LocationManager2;
import qsbk.app.core.location.LocationProvider;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.NumberFormatUtils;
import qsbk.app.core.util.PermissionUtils;
import qsbk.app.core.util.PicGetHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.model.OneVsOne;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.ui.PluginFocusable;
import qsbk.app.core.widget.AvatarEditBottomSheet;
import qsbk.app.core.widget.SwitchButton;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveRoom;
import qsbk.app.live.model.DialMessage;
import qsbk.app.live.model.CallSettings;
import qsbk.app.live.presenter.ActivityOverlay;
import qsbk.app.ye.videotools.live.MediaPublisher;
import qsbk.app.ye.videotools.live.StatisticsInfo;

/**
 * Anchor screen reached by route; extends the shared one-to-one activity and acts as a plugin
 * host, so web plugins can receive activity results through mWebPlugin.
 */
@Route(path = "/ovo/new", extras = 1)
public class OneVsOneAnchorActivity extends OneVsOneActivity implements PluginFocusable {
    /**
     * Upper bound, in seconds, of the retry delay computed by doReconnectLive.
     */
    private static final int LIVE_RETRY_INTERVAL = 5;
    private static final long INNER = 120000;
    /**
     * Plugin that last asked for an activity result or focus; onActivityResult forwards results to
     * it when set.
     */
    private WebPlugin mWebPlugin;
    private LocationProvider mLocationManager;
    /**
     * Counts failed location callbacks; after two in a row startLocation falls back to the last
     * saved location and resets this to zero.
     */
    private int mFetchLocationFailedCount = 0;
    /**
     * Best known location; sent with room creation only when it has a non-empty city.
     */
    private LocationInfo mLocation;
    private PicGetHelper mPicGetHelper;

    /**
     * Server call settings; null until loadConfig succeeds, and checkPrivilege refuses every
     * action while it is null.
     */
    private CallSettings mOneVsOneConfig;
    /**
     * Active stream publisher; null when not pushing, which showCallRingUI uses to tell a waiting
     * anchor from an invite.
     */
    private MediaPublisher mPublisher;
    private SimpleDraweeView mCoverSdv;

    private View mCoverLayout;
    /**
     * Current cover, either a network URL or a local file path from cropping.
     */
    private String mAvatarUrl;
    private TextView mStartTipsTextView;
    private TextView mTodayProfitTextView;

    private View mStartBtn;

    private TextView mGiftIncomeTextView;
    private TextView mCallIncomeTextView;
    /**
     * Start time of the first push attempt: 0 means not yet set, a positive value means the load
     * time is still pending, and -1 means it has already been reported once.
     */
    private long mBeginLoadTime;
    private ActivityOverlay mLiveActivityPresenter;
    private View mAnchorDataLayout;
    private String mLivePushUrl;

    /**
     * True when mAvatarUrl is a valid remote URL; false for a local path, which toStart uploads
     * before going live.
     */
    private boolean mAvatarUploaded = false;

    /**
     * Selects bitrate profile "b" when true and "a" when false; a poor-network info event clears
     * it and re-pushes.
     */
    private boolean mHQ = false;

    private TextView mDialStatusTv;
    private View mIncomeContainer;
    /**
     * mEIOCount and mETimeOutCount accumulate over the activity's life and drive the bad-network
     * toast.
     */
    private int mEIOCount;
    private int mETimeOutCount;
    /**
     * Retry delay in seconds for the next reconnect; set to 0 on a successful connect or an error
     * of type 1.
     */
    private int mLiveRetryCountOnError;
    private boolean mHasConnected;

    /**
     * Retry step scheduled by doReconnectLive: it reuses the current publish URL when it is set
     * and does not start with the fixed prefix checked here. Otherwise it clears the URL and asks
     * the server for a new stream.
     */
    private Runnable mRetryPushRunnable = new Runnable() {
        @Override
        public void run() {
            if (!TextUtils.isEmpty(mLivePushUrl) && !mLivePushUrl.startsWith("rtmp://pili-publish.live.example")) {
                startPush();
            } else {
                // 推流地址不可用时重新获取
                mLivePushUrl = null;
                toStartLive();
            }
        }
    };

    @Override
    protected int getChildLayoutId() {
        return R.layout.live_one_vs_one_anchor_activity;
    }

    /**
     * Finishes at once without a user, because later code such as the stats calls reads mUser. The
     * cover starts as the user's avatar until loadConfig replaces it with the configured cover.
     * Location comes from the cache first and is then refreshed in the background.
     */
    @Override
    protected void initData() {
        super.initData();

        if (mUser == null) {
            finish();
            return;
        }

        String avatarUrl = mUser.getAvatar();
        onUpdateCover(avatarUrl);
        mLocation = LocationCache.getInstance().getLocation(INNER);
        startLocation();
    }

    /**
     * Ends the stream with final stats and the close-stream request before the base class closes.
     */
    @Override
    public void doClose() {
        stopPush(true);
        super.doClose();
    }

    @Override
    protected void initView() {
        super.initView();

        mLiveActivityPresenter = new ActivityOverlay(this);

        mCloseCameraBtn.setVisibility(View.GONE);
    }

    /**
     * Drops the current publisher without final stats or the close-stream request, then schedules
     * mRetryPushRunnable after the back-off delay.
     */
    private void doRetryPush() {
        Logger.d("OneVsOneActivity", "live retry push...");
        stopPush(false);
        mHasConnected = false;
        doReconnectLive(mRetryPushRunnable);
    }

    /**
     * Delay grows as n*2+1 capped at LIVE_RETRY_INTERVAL: starting from 0 the delays are 1s, 3s,
     * then 7 capped to 5s. They stay at 5s until a connect resets the count.
     */
    protected void doReconnectLive(Runnable action) {
        if (mLiveRetryCountOnError < LIVE_RETRY_INTERVAL) {
            mLiveRetryCountOnError = mLiveRetryCountOnError * 2 + 1;
        }
        if (mLiveRetryCountOnError > LIVE_RETRY_INTERVAL) {
            mLiveRetryCountOnError = LIVE_RETRY_INTERVAL;
        }
        postDelayed(action, mLiveRetryCountOnError * 1000);
    }

    /**
     * Fetches the call settings under the "ovo_config" tag. The saving dialog appears only while
     * no config is held, so later refreshes run silently.
     */
    private void loadConfig() {
        RequestManager.getInstance().get(ApiUrls.ONE_VS_ONE_CONFIG, new JsonResponseCallback() {
            @Override
            public void onPreExecute() {
                if (mOneVsOneConfig == null) {
                    showSavingDialog();
                }
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // Settings are read from the "data1v1" field of the response; a null result leaves
                // the UI untouched.
                mOneVsOneConfig = response.getResponse("data1v1", new TypeToken<CallSettings>() {
                });
                if (mOneVsOneConfig != null) {
                    // A configured cover replaces the avatar shown by initData; an empty one
                    // leaves the current cover in place.
                    onUpdateCover(mOneVsOneConfig.cover);
                    mStartTipsTextView.setText(mOneVsOneConfig.tips);
                    String incomeTips = String.format("今日赚取 %s 魅力", NumberFormatUtils.formatDecimal(mOneVsOneConfig.income));
                    setTextNumberHighlight(mTodayProfitTextView, incomeTips);

                    mLiveActivityPresenter.showActivity(mOneVsOneConfig.activities);

                    // The price is pushed to the shared OneVsOneConfig so that the invite UI can
                    // read it through getVideoChatPrice.
                    OneVsOneConfig.updateVideoChatPrice(mOneVsOneConfig.my_price);
                }
            }
        }, "ovo_config", true);
    }

    /**
     * Empty input is ignored. A valid URL is shown directly and counts as uploaded; any other
     * value is treated as a local file path, shown through a file Uri, and must be uploaded later.
     */
    private void onUpdateCover(String url) {
        if (!TextUtils.isEmpty(url)) {
            mAvatarUrl = url;
            mAvatarUploaded = ApiUrls.isValidUrl(mAvatarUrl);

            if (mAvatarUploaded) {
                mCoverSdv.setImageURI(url);
            } else {
                mCoverSdv.setImageURI(UriUtil.getUriForFile(new File(url)));
            }
        }
    }

    /**
     * Binds this screen's own views after the base bindings; these views must exist in
     * live_one_vs_one_anchor_activity.
     */
    @Override
    protected void bindViewManually() {
        super.bindViewManually();

        mDialStatusTv = (TextView) findViewById(R.id.tv_dial_status);

        mAnchorDataLayout = findViewById(R.id.container_anchor_data);                 // 主播领取魅力值的数据
        mTodayProfitTextView = (TextView) findViewById(R.id.tv_today_profit);       // 今日魅力值收益情况
        mCoverLayout = findViewById(R.id.container_cover);                            // 封面选择
        mCoverSdv = (SimpleDraweeView) findViewById(R.id.iv_cover);

        mStartTipsTextView = (TextView) findViewById(R.id.tv_start_tips);
        mIncomeContainer = findViewById(R.id.ll_income);
        mCallIncomeTextView = (TextView) findViewById(R.id.tv_call_income);
        mGiftIncomeTextView = (TextView) findViewById(R.id.tv_gift_income);

        mStartBtn = findViewById(R.id.btn_start);

        // 余额不足文本修改
        ((TextView) findViewById(R.id.tv_balance_alert_content)).setText("对方余额不足，约会即将结束");
    }

    @Override
    protected void bindClickManually() {
        super.bindClickManually();
        findViewById(R.id.ll_cover).setOnClickListener(this);                                   // 选择封面
        findViewById(R.id.btn_beauty).setOnClickListener(this);                                 // 美颜
        findViewById(R.id.btn_setting).setOnClickListener(this);                                // 设定
        mStartBtn.setOnClickListener(this);                                                     // 开始

    }

    /**
     * Settings, cover and start clicks are handled here; every other id, including the beauty
     * button, goes to the base class.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == R.id.btn_setting) {
            showSettingUI();
        } else if (viewId == R.id.ll_cover) {
            toSelectPic();
        } else if (viewId == R.id.btn_start) {
            toStart();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Connects the socket to the room id held in OneVsOneConfig, so the room must be created or
     * known first. The peer is the caller from mOneVsOne when the screen was opened for an
     * incoming call; otherwise it keeps the socket's current user.
     */
    protected void initWebSocket() {
        LiveRoom liveRoom = new LiveRoom(OneVsOneConfig.getRoomId());
        mWebSocketPresenter.initWebSocket(liveRoom, true);
        mWebSocketPresenter.attachActivity(this);
        mWebSocketPresenter.setAnchor(mUser);
        mWebSocketPresenter.setUser(mOneVsOne != null && mOneVsOne.author != null ? mOneVsOne.author : getPeer());
        if (mOneVsOne != null) {
            // With an incoming call the anchor is marked as not the acceptor, which switches the
            // invite text in showCallRingUI.
            mWebSocketPresenter.setAcceptor(false);
        }
    }

    /**
     * The peer is whatever user the socket presenter holds, so it depends on initWebSocket having
     * run.
     */
    @Override
    protected User getPeer() {
        return mWebSocketPresenter.getUser();
    }

    /**
     * When both camera and microphone are granted, the camera is rebuilt if it reported an error,
     * for example after another app held it. Otherwise both permissions are requested again under
     * request code 40001.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean permissionCameraGranted = PermissionUtils.checkPermission(getActivity(), Manifest.permission.CAMERA);
        boolean permissionMicrophoneGranted = PermissionUtils.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO);

        if (permissionCameraGranted && permissionMicrophoneGranted) {
            if (mCamera != null && mCamera.getCameraError() > 0) {
                try {
                    mCamera.setUpCamera();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        } else {
            PermissionUtils.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 40001);
        }
        // Rechecks anchor status on every resume while the privilege is missing, so returning from
        // the privilege page picks up a new grant.
        if (!OneVsOneConfig.hasPrivilege()) {
            // back from applying for the privilege (the privilege page's link): granted since?
            OneVsOneConfig.checkOneVsOneAnchorStatus(null);
        }
    }

    /**
     * Remembers the calling plugin so that onActivityResult can hand the result back to it.
     */
    @Override
    public void startActivityForResult(WebPlugin plugin, Intent intent, int requestCode) {
        mWebPlugin = plugin;
        startActivityForResult(intent, requestCode);
    }

    protected void toSelectPic() {
        // The cover chooser needs loaded settings and the anchor privilege; the bottom sheet then
        // works through mPicGetHelper, whose result comes back via onActivityResult.
        if (!checkPrivilege()) {
            return;
        }

        AvatarEditBottomSheet dialog = new AvatarEditBottomSheet(this, mPicGetHelper);
        dialog.show();
    }

    /**
     * Returns false without a dialog when the settings are missing and starts loading them, so the
     * user has to tap again once they arrive. With settings loaded and no privilege, it shows the
     * privilege page.
     */
    private boolean checkPrivilege() {
        if (mOneVsOneConfig == null) {
            loadConfig();
            return false;
        }

        boolean hasPrivilege = OneVsOneConfig.hasPrivilege();
        if (!hasPrivilege) {
            showWithoutGrandDialog();
        }

        return hasPrivilege;
    }

    /**
     * Each branch does one step and some call toStart again when done. No cover gives a toast. A
     * local cover is uploaded first and then re-enters toStart. If not yet online, a room is
     * created and toStart runs again on success. Only then does toStartLive fetch the stream.
     */
    private void toStart() {
        if (!checkPrivilege()) {
            return;
        }

        if (TextUtils.isEmpty(mAvatarUrl)) {
            ToastUtils.Short(R.string.live_push_choose_cover);
        } else if (!TextUtils.isEmpty(mAvatarUrl) && !mAvatarUploaded) {
            // Upload is sent to the cover endpoint; mAvatarUploaded is set only on success, so a
            // failed upload leaves the anchor at this step.
            mPicGetHelper.submitPicture(ApiUrls.ONE_VS_ONE_UPLOAD_COVER, 0, mAvatarUrl, getString(R.string.live_cover_uploading), new PicGetHelper.PicSubmitCallback() {
                @Override
                public void onSuccess(String url) {
                    mAvatarUploaded = true;
                    toStart();
                }
            });
        } else if (!OneVsOneConfig.isOnlineAnchor()) {
            createLiveRoom(null);
        } else {
            toStartLive();
        }
    }

    /**
     * Puts the anchor online. A null switchButton means the start button called it, and toStart
     * then continues. A non-null one means the settings switch called it, and the switch is
     * flipped back on failure.
     */
    private void createLiveRoom(SwitchButton switchButton) {
        RequestManager.getInstance().post(ApiUrls.ONE_VS_ONE_ONLINE, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("source", "" + AppHelper.getInstance().getUserInfoProvider().getUserOrigin());
                map.put("source_id", "" + AppHelper.getInstance().getUserInfoProvider().getUserId());
                // Location fields are sent together and only when a city is known.
                if (mLocation != null && !TextUtils.isEmpty(mLocation.city)) {
                    map.put("location", mLocation.city);
                    map.put("lat", String.valueOf(mLocation.latitude));
                    map.put("lon", String.valueOf(mLocation.longitude));
                }
                // Chat type comes from the socket presenter's current call type.
                map.put("chat_type", mWebSocketPresenter.isVideoCallType() ? "video" : "audio");
                return map;
            }

            @Override
            public void onPreExecute() {
                showSavingDialog();
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                LiveRoom liveRoom = response.getResponse(new TypeToken<LiveRoom>() {
                });
                // The room id is stored only when positive; initWebSocket then joins whatever id
                // OneVsOneConfig holds.
                if (liveRoom != null && liveRoom.roomID > 0) {
                    OneVsOneConfig.updateRoomId(liveRoom.roomID);
                }

                initWebSocket();

                if (switchButton == null) {
                    // 由开始按钮发起时，继续开播流程
                    toStart();
                }
                if (mOneVsOneConfig != null) {
                    // Marks the anchor as taking calls, so the settings switch opens in the on
                    // state.
                    mOneVsOneConfig.callOnHold = true;
                }
            }

            @Override
            public void onFailed(int errorCode, String message) {
                if (switchButton != null) {
                    switchButton.trigger(!switchButton.isOn());
                }
            }
        });
    }

    /**
     * The start button stays disabled until the request finishes, which blocks double taps. It
     * relies on mOneVsOneConfig being set, which checkPrivilege ensures on the toStart path.
     */
    private void toStartLive() {
        mStartBtn.setEnabled(false);
        RequestManager.getInstance().get(ApiUrls.ONE_VS_ONE_NEW_STREAM, new RequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // An empty publish_url skips pushing and the waiting UI, but the statistics below
                // are still updated.
                mLivePushUrl = response.optString("publish_url");

                if (!TextUtils.isEmpty(mLivePushUrl)) {
                    startPush();

                    showWaitingAcceptCallUI();
                }

                // Keeps the previous income when the response has no profit field.
                mOneVsOneConfig.income = response.optDouble("profit", mOneVsOneConfig.income);

                String incomeTips = String.format("今日赚取 %s 魅力", NumberFormatUtils.formatDecimal(mOneVsOneConfig.income));
                setTextNumberHighlight(findViewById(R.id.tv_today_earn), incomeTips);
                incomeTips = String.format("看过我 %s 人", response.optInt("view"));
                setTextNumberHighlight(findViewById(R.id.tv_view_count), incomeTips);
                incomeTips = String.format("成功约会 %s 次", response.optInt("date"));
                setTextNumberHighlight(findViewById(R.id.tv_call_count), incomeTips);
            }

            @Override
            public void onFinished() {
                mStartBtn.setEnabled(true);
            }
        });
    }

    /**
     * Any earlier publisher is released first, so only one exists at a time. Listeners are
     * attached before setURL and prepare, so connect, info and error events all reach this
     * activity.
     */
    private void startPush() {
        Logger.d("OneVsOneActivity", "live start push");
        stopPush(false);

        if (mBeginLoadTime == 0) {
            mBeginLoadTime = System.currentTimeMillis();
        }
        mPublisher = MediaPublisher.create();
        mPublisher.setOnConnectListener(new MediaPublisher.OnConnectedListener() {
            @Override
            public void onConnected(MediaPublisher publisher) {
                Logger.d("OneVsOneActivity", "live push connected success");
                // A successful connect resets the back-off, so the next failure retries after 1s.
                mHasConnected = true;
                mLiveRetryCountOnError = 0;

                hideConnecting();

                // The publisher is muted and then started, and only afterwards does the renderer
                // begin feeding frames to it.
                mPublisher.mute(true);
                try {
                    mPublisher.start();
                } catch (IllegalStateException|IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    //记录捕获到的未知类型错误
                    e.printStackTrace();
                }
                mRenderer.setSink(mPublisher);

                // The first-connect load time is reported once; setting it to -1 stops later
                // reconnects from reporting again.
                if (mBeginLoadTime > 0 && mUser != null) {
                    long time = System.currentTimeMillis() - mBeginLoadTime;
                    Logger.d("OneVsOneActivity", "First Ready to push live begin at: " + mBeginLoadTime + "; loadTime: " + time);
                    statEventDuration("live_push_load_time", mLivePushUrl, time, Long.toString(mUser.getOriginId()), "", "");
                    mBeginLoadTime = -1;
                }
            }
        });
        mPublisher.setOnInfoListener(new MediaPublisher.OnInfoListener() {
            @Override
            public void onInfo(MediaPublisher publisher, int i, int i1) {
                Logger.d("OneVsOneActivity", "live push info " + i + "," + i1);
                // Info 1 reports quality, shown only in loggable builds: 0 maps to high, 3 to low,
                // and any other value to common. Info 2 signals a poor network: if the high
                // profile is on, it falls back to profile "a" and re-pushes; otherwise it only
                // shows a toast.
                switch (i) {
                    case 1: {
                        if (Logger.LOGGABLE) {
                            int qulityType = i1;
                            int qulityDesc = R.string.live_push_quality_common;
                            if (qulityType == 0) {
                                qulityDesc = R.string.live_push_quality_high;
                            } else if (qulityType == 3) {
                                qulityDesc = R.string.live_push_quality_low;
                            }
                            ToastUtils.Short(getString(R.string.live_push_quality, getString(qulityDesc)));
                        }
                    }
                    break;
                    case 2: {
                        if (mHQ) {
                            mHQ = false;
                            doRetryPush();
                            ToastUtils.Short(R.string.live_network_not_well_switch);
                        } else {
                            ToastUtils.Short(R.string.live_network_not_well);
                        }
                    }
                    break;
                }
                statEvent("live_push_info", Integer.toString(i), Long.toString(mUser.getOriginId()), Integer.toString(i1), "");
            }
        });
        mPublisher.setOnErrorListener(new MediaPublisher.OnErrorListener() {
            @Override
            public void onError(MediaPublisher publisher, int i, int i1) {
                Logger.e("OneVsOneActivity", "live push error " + i + ", " + i1);
                // Every error shows the connecting state. Types 0 to 3 schedule a retry, and type
                // 1 first clears the back-off so that its retry comes after 1s. Other types do not
                // retry and show a toast with both codes instead.
                showConnecting();
                switch (i) {
                    case 1:
                        mLiveRetryCountOnError = 0;
                        doRetryPush();
                        break;
                    case 2:
                    case 3:
                        doRetryPush();
                        break;
                    case 0:
                        doRetryPush();
                        break;
                }

                // 统计 EIO 与超时错误次数
                if (i1 == 5) {
                    mEIOCount++;
                } else if (i1 == 110) {
                    mETimeOutCount++;
                }
                if (i >= 0 && i <= 3) {
                    // For types 0 to 3 the bad-network toast fires on every second occurrence of
                    // either counter, e.g. at counts 2, 4 and 6 but not 1 or 3.
                    if (mEIOCount > 1 && mEIOCount % 2 == 0 || mETimeOutCount > 1 && mETimeOutCount % 2 == 0) {
                        ToastUtils.Short(R.string.live_push_bad_network);
                    }
                } else {
                    ToastUtils.Short(getString(R.string.live_push_error, i, i1));
                }
                statEvent("live_push_error", Integer.toString(i), Long.toString(mUser.getOriginId()), Integer.toString(i1), "");
            }
        });
        // URL and bitrate settings must be applied before prepare. A failing prepare is only
        // printed, so recovery then depends on the error listener.
        mPublisher.setURL(mLivePushUrl);
        setBitrateConfig();
        try {
            mPublisher.prepare();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    // 按是否高清选择推流分辨率与码率档位
    private void setBitrateConfig() {
        // Width and height fall back to the current output size when the profile has none. The
        // renderer is resized to match, and bitrate levels are applied only when the profile lists
        // at least two.
        String bitrateType = mHQ ? "b" : "a";
        mVideoOutputWidth = ConfigManager.instance().getBitrateWidth(bitrateType, mVideoOutputWidth);
        mVideoOutputHeight = ConfigManager.instance().getBitrateHeight(bitrateType, mVideoOutputHeight);
        mPublisher.setDimension(mVideoOutputWidth, mVideoOutputHeight);
        if (mRenderer != null) {
            mRenderer.resetOutSize(mVideoOutputWidth, mVideoOutputHeight);
        }
        int[] bitrateLevel = ConfigManager.instance().getBitrateLevel(bitrateType);
        if (bitrateLevel != null && bitrateLevel.length > 1) {
            mPublisher.setBitrateLevels(bitrateLevel);
        }
    }

    /**
     * Colours the text between the first and last space, so tips must contain a space. For "看过我 42
     * 人" the indexes are 3 and 6, so " 42" is highlighted. With a single space the span is empty.
     */
    private void setTextNumberHighlight(View successCallTimesButton, String tips) {
        int firstOccurance = tips.indexOf(" ");
        int lastOccurance = tips.lastIndexOf(" ");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tips);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#00D7E7"));
        spannableStringBuilder.setSpan(foregroundColorSpan, firstOccurance, lastOccurance, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ((TextView) successCallTimesButton).setText(spannableStringBuilder);
    }

    /**
     * An anchor already online rejoins the socket straight away. An intent carrying an incoming
     * call shows the ringing UI; otherwise the setup UI is shown.
     */
    @Override
    protected void initData(Intent intent) {
        super.initData(intent);

        if (OneVsOneConfig.isOnlineAnchor()) {
            mMicPresenter.resetVideoView();
            initWebSocket();
        }

        if (mOneVsOne != null) {
            showStartCallUserUI();
        } else {
            showInitUIBeforeCall();
        }
    }

    /**
     * Ringing without the accept button: either the call is accepted automatically in
     * showCallRingUI or the anchor is waiting for the peer.
     */
    private void showStartCallUserUI() {
        showCallRingUI();
        mAcceptBtn.setVisibility(View.GONE);
    }

    /**
     * Returns to the setup state: setup views are shown, call views hidden, settings reloaded and
     * any stream ended with the close-stream request.
     */
    @Override
    protected void showInitUIBeforeCall() {
        super.showInitUIBeforeCall();
        mUserInfoLinearLayout.setVisibility(View.GONE);
        mDialStatusTv.setVisibility(View.GONE);
        mAnchorDataLayout.setVisibility(View.GONE);
        mAnchorInfoTextView.setVisibility(View.GONE);
        mAnchorIntroTextView.setVisibility(View.GONE);
        mPreviewContainer.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.VISIBLE);
        mTodayProfitTextView.setVisibility(View.VISIBLE);
        mIncomeContainer.setVisibility(View.GONE);
        hideStartLiveTipsView();

        loadConfig();
        stopPush(true);
    }

    /**
     * With finishStat true, send sizes and delay are read from the publisher before it stops, and
     * the close-stream request is posted even when no publisher exists. The renderer sink is
     * cleared before stop so frames are no longer fed to a stopped publisher.
     */
    public void stopPush(boolean finishStat) {
        if (mPublisher != null) {
            if (finishStat) {
                StatisticsInfo statisticsInfo = new StatisticsInfo();
                mPublisher.getBitrateInfo(statisticsInfo);
                Logger.d("OneVsOneActivity", "audio send data size:" + statisticsInfo.mAudioSendDataSize + " video send data size:" + statisticsInfo.mVideoSendDataSize);
                statEvent("ovo_push_stream", "stop", Long.toString(mUser.getOriginId()), "audio send:" + statisticsInfo.mAudioSendDataSize + " video send:" + statisticsInfo.mVideoSendDataSize, "delay:" + statisticsInfo.mDelayMS);
            }

            mRenderer.setSink(null);
            mPublisher.stop();
            mPublisher = null;
        }
        if (finishStat) {
            RequestManager.getInstance().post(ApiUrls.ONE_VS_ONE_CLOSE_STREAM, new RequestCallback(){
            }, "delete_live", true);
        }
    }

    /**
     * Shows the waiting state after pushing starts; the visible dial status marks this state for
     * the back and close handlers.
     */
    private void showWaitingAcceptCallUI() {
        mUserInfoLinearLayout.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.GONE);
        mBottomBar.setVisibility(View.GONE);
        mTodayProfitTextView.setVisibility(View.GONE);
        mChatRecyclerView.setVisibility(View.GONE);
        mActionLinearLayout.setVisibility(View.VISIBLE);
        mDialStatusTv.setVisibility(View.VISIBLE);
        mAnchorDataLayout.setVisibility(View.VISIBLE);

        showStartLiveTipsView();
    }

    /**
     * Back first closes the settings panel and restores the transparent navigation bar. If the
     * base class does not consume it, back is still swallowed while waiting for calls, so leaving
     * requires the close button.
     */
    @Override
    protected boolean onInterceptBackPressed() {
        View settingBtnContainer = findViewById(R.id.container_setting);
        if (settingBtnContainer != null && settingBtnContainer.getVisibility() == View.VISIBLE) {
            settingBtnContainer.setVisibility(View.GONE);
            ScreenUtils.setTransparentNavigationBar(getActivity());
            return true;
        } else if (!super.onInterceptBackPressed()) {
            if (mDialStatusTv.getVisibility() == View.VISIBLE) {
                return true;
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * While waiting for calls, close goes back to setup, which ends the stream, instead of leaving
     * the screen.
     */
    @Override
    protected void onCloseBtnClicked() {
        if (mDialStatusTv.getVisibility() == View.VISIBLE) {
            showInitUIBeforeCall();
        } else {
            super.onCloseBtnClicked();
        }
    }

    /**
     * The blurred peer avatar is hidden only when the peer's camera is open and the other-camera
     * menu is not selected; in every other case it covers the preview.
     */
    @Override
    public void onCameraSwitchChanged(boolean backCamera) {
        super.onCameraSwitchChanged(backCamera);

        SimpleDraweeView previewView = (SimpleDraweeView) findViewById(R.id.iv_avatar_preview);
        AppHelper.getInstance().getImageProvider().loadBlurImage(previewView, getPeer().getAvatar(), 5, 10);
        previewView.setVisibility(!mOtherCameraMenuIv.isSelected() && mMicPresenter.mUserCameraOpen ? View.GONE : View.VISIBLE);
    }

    /**
     * The stub inflates only on first use; after that findViewById returns null for it and the
     * inflated container is reused. Every control is reset from the current settings each time the
     * panel opens.
     */
    private void showSettingUI() {
        if (!checkPrivilege()) {
            return;
        }
        ViewStub viewStub = (ViewStub) findViewById(R.id.stub_setting);
        if (viewStub != null) {
            viewStub.inflate();
        }
        View settingBtnContainer = findViewById(R.id.container_setting);
        settingBtnContainer.setVisibility(View.VISIBLE);
        TextView callPriceBtn = (TextView) findViewById(R.id.tv_call_price);
        callPriceBtn.setText(String.format("%s钻/分钟", mOneVsOneConfig.my_price));
        callPriceBtn.setOnClickListener(v -> showCallPricePickerView());

        // 更新通话价格说明
        TextView txtCallPriceTips = (TextView) findViewById(R.id.tv_call_price_tips);
        txtCallPriceTips.setText(mOneVsOneConfig.price_intro);

        SwitchButton btnStatus = (SwitchButton) findViewById(R.id.btn_status);
        btnStatus.init(mOneVsOneConfig.callOnHold);
        // Switching off posts the offline request; on success it clears the room id and
        // call-taking flag and closes the socket, while on failure it flips the switch back.
        // Switching on reuses createLiveRoom, which does not continue into toStart.
        btnStatus.setTriggerListener(new SwitchButton.OnTriggerListener() {
            @Override
            public void off() {
                RequestManager.getInstance().post(ApiUrls.ONE_VS_ONE_OFFLINE, new JsonResponseCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<>();
                        map.put("source", AppHelper.getInstance().getUserInfoProvider().getUserOriginStr());
                        map.put("source_id", AppHelper.getInstance().getUserInfoProvider().getUserIdStr());
                        return map;
                    }

                    @Override
                    public void onPreExecute() {
                        showSavingDialog();
                    }

                    @Override
                    public void onFinished() {
                        hideSavingDialog();
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        OneVsOneConfig.updateRoomId(0);
                        mOneVsOneConfig.callOnHold = false;
                        disconnectWebSocket();
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        btnStatus.trigger(!btnStatus.isOn());
                    }
                });
            }

            @Override
            public void on() {
                createLiveRoom(btnStatus);
            }
        });
        TextView statusTips = (TextView) findViewById(R.id.tv_status_tips);
        statusTips.setText(mOneVsOneConfig.callOnHoldIntro);


        SwitchButton btnFreeCard = (SwitchButton) findViewById(R.id.btn_free_card);
        btnFreeCard.init(mOneVsOneConfig.allow_free_card);
        btnFreeCard.setTriggerListener(new SwitchButton.OnTriggerListener() {
            private void submitModifyFreeCardStatus(final boolean status) {
                // Free-card acceptance shares the price endpoint with type "-1" and value "1" or
                // "0"; the local flag changes only on success, and a failure flips the switch
                // back.
                RequestManager.getInstance().post(ApiUrls.ONE_VS_ONE_MODIFY_PRICE, new JsonResponseCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<>();
                        map.put("type", "-1");
                        map.put("val", status ? "1" : "0");
                        return map;
                    }

                    @Override
                    public void onPreExecute() {
                        showSavingDialog();
                    }

                    @Override
                    public void onFinished() {
                        hideSavingDialog();
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        mOneVsOneConfig.allow_free_card = status;
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        btnFreeCard.trigger(!btnFreeCard.isOn());
                    }
                });
            }

            @Override
            public void off() {
                submitModifyFreeCardStatus(false);
            }

            @Override
            public void on() {
                submitModifyFreeCardStatus(true);
            }
        });
        TextView matchFreeTips = (TextView) findViewById(R.id.tv_free_card_tips);
        matchFreeTips.setText(mOneVsOneConfig.free_card_intro);

        ScreenUtils.setNonTransparentNavigationBar(this);
    }

    /**
     * Options are the configured price strings; the choice is posted with type "0", and on success
     * it is parsed as an integer, so each entry must be a whole number.
     */
    private void showCallPricePickerView() {
        final List<String> options = mOneVsOneConfig.price_range;
        OptionsPickerView pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                final String traffic = options.get(options1);
                RequestManager.getInstance().post(ApiUrls.ONE_VS_ONE_MODIFY_PRICE, new JsonResponseCallback() {
                    @Override
                    public Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<>();
                        map.put("type", "0");
                        map.put("val", traffic);
                        return map;
                    }

                    @Override
                    public void onPreExecute() {
                        showSavingDialog();
                    }

                    @Override
                    public void onFinished() {
                        hideSavingDialog();
                    }

                    @Override
                    public void onSuccess(BaseResponse response) {
                        mOneVsOneConfig.my_price = Integer.parseInt(traffic);
                        ((TextView) findViewById(R.id.tv_call_price)).setText(String.format("%s钻/分钟", traffic));
                    }
                });
            }
        })
                .setTextXOffset(6, 6, 6)
                .setTextColorCenter(Color.parseColor("#292929"))// 选中字体的颜色
                .setTextColorOut(Color.parseColor("#9D9D9D"))
                .setSubmitText(getString(R.string.setting_confirm))//确定按钮文字
                .setSubmitColor(Color.parseColor("#007AFF"))//确定按钮文字颜色
                .setCancelText(getString(R.string.setting_cancel))//取消按钮文字
                .setCancelColor(Color.parseColor("#007AFF"))//取消按钮文字颜色
                .setSubCalSize(15)
                .setOutSideCancelable(true)// 点击外部dismiss
                .setDividerColor(Color.parseColor("#ABA9A2")) //分隔线的颜色
                .setDividerType(WheelView.DividerType.FILL) //分隔线类型
                .setLabels("钻/分钟", "", "") // 设置选中项的label
                .isCenterLabel(false)
                .setContentTextSize(23)
                .build();

        pickerView.setPicker(options);
        pickerView.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are dropped before the base class, the picture helper or any plugin sees
        // them.
        if (resultCode != RESULT_OK) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        // A cropped image becomes the cover as a local path, so it counts as not uploaded and
        // toStart uploads it.
        if (requestCode == Crop.REQUEST_CROP && data != null) {
            Uri suri = Crop.getOutput(data);
            String path = suri.getPath();
            onUpdateCover(path);
        }

        mPicGetHelper.onActivityResult(requestCode, resultCode, data);

        if (mWebPlugin != null) {
            mWebPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The privilege page opens only when the settings carry request text; its redirect URL is
     * passed as the page path.
     */
    private void showWithoutGrandDialog() {
        if (mOneVsOneConfig.permission_req != null && mOneVsOneConfig.permission_req.txt != null) {
            ARouter.getInstance()
                    .build("/ovo/privilege")
                    .withString("content", mOneVsOneConfig.permission_req.txt)
                    .withString("path", mOneVsOneConfig.permission_req.rdt_url)
                    .withTransition(R.anim.anim_scale_in, R.anim.still_when_down)
                    .navigation(this);
        }
    }

    /**
     * The manager is fetched once and reused. Location types in the accepted list fill mLocation
     * and cache it; types 161 and 0 are also saved locally. A first failure asks again directly,
     * and a second failure falls back to the last saved location.
     */
    protected void startLocation() {
        if (mLocationManager == null) {
            mLocationManager = LocationManager2.instance().getLastLocationManager();
        }

        mLocationManager.getLocation(new LocationCallback() {
            @Override
            public void onLocation(int type, double latitude, double longtitude, String province, String district, String city) {
                Logger.d("location type:" + type);
                Logger.d("location latitude:" + latitude);
                Logger.d("location longtitude:" + longtitude);
                Logger.d("location district:" + district);
                Logger.d("location city:" + city);
                if (type == 61 || type == 65 || type == 66 || type == 68 || type == 161 || type == 0) {
                    if (mLocation == null) {
                        mLocation = new LocationInfo();
                    }
                    mLocation.latitude = latitude;
                    mLocation.longitude = longtitude;
                    mLocation.province = province;
                    mLocation.city = city;
                    mLocation.code = type;
                    mLocation.district = district;
                    // The callback is removed once a fix is accepted so later updates do not
                    // overwrite the location.
                    mLocationManager.remove(this);

                    LocationCache.getInstance().setLocation(mLocation);

                    if (type == 161 || type == 0) {
                        LocationManager2.saveLastLocationToLocal(mLocation);
                    }
                } else {
                    mFetchLocationFailedCount++;
                    if (mFetchLocationFailedCount >= 2) {
                        mFetchLocationFailedCount = 0;
                        LocationInfo locationInfo = LocationManager2.getLastSavedLocation(true);
                        if (locationInfo != null) {
                            mLocation = locationInfo;
                        }
                    } else {
                        int ret = mLocationManager.getLocation(this);
                        Logger.d("ret:" + ret);
                        // A return of 6 from the retry request schedules a fresh startLocation
                        // after 2 seconds.
                        if (ret == 6) {
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startLocation();
                                }
                            }, 2000);
                        }
                    }
                }
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The picture helper gets the saved state so an image pick in progress can continue after
        // recreation.
        super.onCreate(savedInstanceState);

        mPicGetHelper = new PicGetHelper(this, savedInstanceState);
    }


    @Override
    public void setFocusPlugin(WebPlugin plugin) {
        mWebPlugin = plugin;
    }

    public void hideStartLiveTipsView() {
        if (mStartLiveTipsLinearLayout != null) {
            mStartLiveTipsLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the configured date tips when present, otherwise the default string, and sets the text
     * only when it changes.
     */
    private void showStartLiveTipsView() {
        if (mStartLiveTipsLinearLayout != null) {
            mStartLiveTipsLinearLayout.setVisibility(View.VISIBLE);

            String tipsContent = getString(R.string.live_one_vs_one_tips_content);
            if (mOneVsOneConfig != null && !TextUtils.isEmpty(mOneVsOneConfig.date_tips)) {
                tipsContent = mOneVsOneConfig.date_tips;
            }

            String oldContent = String.valueOf(mStartLiveTipsTextView.getText());
            if (!TextUtils.equals(oldContent, tipsContent)) {
                mStartLiveTipsTextView.setText(tipsContent);
            }
        }
    }

    /**
     * The tips are hidden before the beauty dialog so they do not sit over it.
     */
    @Override
    protected void showBeautyDialog() {
        hideStartLiveTipsView();

        super.showBeautyDialog();
    }

    /**
     * A connected call shows the income row and hides the setup views and tips.
     */
    @Override
    public void onMicConnected() {
        super.onMicConnected();

        mLiveActivityPresenter.setActivityVisibility(View.GONE);

        mTodayProfitTextView.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.GONE);

        mIncomeContainer.setVisibility(View.VISIBLE);

        hideStartLiveTipsView();
    }

    /**
     * After disconnect every waiting, setup and income view is hidden; the base class decides what
     * comes next.
     */
    @Override
    public void onMicDisconnected() {
        super.onMicDisconnected();

        mLiveActivityPresenter.setActivityVisibility(View.GONE);

        mDialStatusTv.setVisibility(View.GONE);
        mAnchorDataLayout.setVisibility(View.GONE);

        mTodayProfitTextView.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.GONE);

        mIncomeContainer.setVisibility(View.GONE);
    }

    // 更新主播通话相关数据
    @Override
    public void onUpdateCallData(long todayIncomeNum, long callIncomeNum, long giftIncomeNum) {
        super.onUpdateCallData(todayIncomeNum, callIncomeNum, giftIncomeNum);

        mCallIncomeTextView.setText("通话 " + callIncomeNum);
        mGiftIncomeTextView.setText("礼物 " + giftIncomeNum);
    }

    /**
     * Shows the ringing layout. If a publisher exists, the anchor was waiting with a live stream:
     * the stream is ended with stats and ACCEPT is sent, so the call is accepted without a tap.
     * Otherwise the invite layout shows the per-minute price and both call buttons, and the peer's
     * info is loaded.
     */
    @Override
    public void showCallRingUI() {
        super.showCallRingUI();
        mLiveActivityPresenter.setActivityVisibility(View.GONE);
        mPreviewContainer.setVisibility(View.GONE);
        mTodayProfitTextView.setVisibility(View.GONE);
        mCoverLayout.setVisibility(View.GONE);
        mChatRecyclerView.setVisibility(View.GONE);
        mActionLinearLayout.setVisibility(View.GONE);
        mDialStatusTv.setVisibility(View.GONE);
        mAnchorDataLayout.setVisibility(View.GONE);
        mUserIntroLinearLayout.setVisibility(View.VISIBLE);
        mCallInfoLinearLayout.setVisibility(View.GONE);
        mCallLineView.setVisibility(View.GONE);

        onUpdateTipsContent();
        if (mPublisher != null) {
            mAnchorInfoTextView.setVisibility(View.GONE);
            mCallActionLayout.setVisibility(View.GONE);

            stopPush(true);

            mWebSocketPresenter.sendDialRequest(DialMessage.ACCEPT);

        } else {
            mAnchorInfoTextView.setVisibility(View.VISIBLE);
            mAnchorInfoTextView.setText(mWebSocketPresenter.isAcceptor() ? getString(R.string.live_one_vs_one_invite_accept_tips) : "等待对方接受邀请");
            mAnchorInfoTextView.setTypeface(Typeface.DEFAULT);
            mAnchorInfoTextView.setTextSize(14);
            mAnchorIntroTextView.setVisibility(View.VISIBLE);
            mAnchorIntroTextView.setText(String.format("%s钻石/分钟", OneVsOneConfig.getVideoChatPrice()));
            mAnchorIntroTextView.setTypeface(Typeface.DEFAULT_BOLD);
            mAnchorIntroTextView.setTextSize(16);
            mCallActionLayout.setVisibility(View.VISIBLE);
            mHandOffBtn.setVisibility(View.VISIBLE);
            mAcceptBtn.setVisibility(View.VISIBLE);
            loadUserInfo(mUser);

        }
    }

    /**
     * Gives plugins this activity as their host.
     */
    @Override
    public Activity getCurActivity() {
        return this;
    }
}
