/*
 * Shows a bottom share sheet for a video, a live room or a lone picture, and turns each chosen
 * entry into an action: sharing, copying a link, saving a watermarked video, reporting, deleting,
 * or an inspect action. initData reads the launch extras and then takes one of three paths. A
 * picture is shared at once, a preselected entry is run after 500 ms, or the grid is built. Menu
 * entries carry result codes that doShareItemClicked maps to actions. mVideo, mShare, mFrom and
 * thumbBitmap are shared with the base class, and mShare starts as mVideo.share until
 * getShareDataAsync replaces it.
 */
package qsbk.app.remix.ui.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.reflect.TypeToken;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.qiushibaike.statsdk.StatsAgent;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrPosition;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.adapter.ShareAdapter;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.MenuItem;
import qsbk.app.core.model.Share;
import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.FileUtils;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.live.ui.anchor.LiveInspectMenu;
import qsbk.app.live.util.MediaFileUtils;
import qsbk.app.live.util.StoragePaths;
import qsbk.app.remix.AppController;
import qsbk.app.remix.R;
import qsbk.app.remix.model.InspectAction;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.nav.AppNavigator;
import qsbk.app.remix.ui.base.BaseShareActivity;
import qsbk.app.ye.videotools.player.VideoPlayer;
import qsbk.app.ye.videotools.utils.ThumbNail;
import qsbk.app.ye.videotools.utils.VideoEditer;

/**
 * Share screen that also implements the adapter's item callback, so taps in the grid come back to
 * onShareItemClicked.
 */
public class ShareActivity extends BaseShareActivity implements View.OnClickListener, ShareAdapter.OnShareItemClickListener {
    private final static String TAG = ShareActivity.class.getSimpleName();

    private RelativeLayout mDynamicAdjustPositionContain;
    private GridView mGridView;
    private ShareAdapter mAdapter;
    /**
     * Time in milliseconds of the last cache-complete callback that was acted on, used to drop
     * repeats that arrive within one second.
     */
    private long enterMethodTime = 0;

    /**
     * Result code from the "sns" extra; any value above zero skips the menu and runs that entry
     * directly.
     */
    private int mSelectedShareItem;
    /**
     * Local video file from the "path" extra; it is the source for the watermarked save and for
     * the local share thumbnail.
     */
    private String mVideoOutPath;
    /**
     * Frame extractor created lazily by getBitmapFromVideoOutPath and released by
     * getShareBitmapFromUrl once one frame has been taken.
     */
    private ThumbNail mThumbnail;

    /**
     * Shows the fetched inspect actions as a list dialog; titles keep list order, so the clicked
     * index maps straight back to its InspectAction. Nothing is shown once the activity is
     * finishing.
     */
    private void buildInspectMenu(final List<InspectAction> list) {
        if (isFinishing()) {
            return;
        }

        String[] titles = new String[list.size()];
        for (int i = 0; i < list.size(); i++)
            titles[i] = list.get(i).title;
        AlertDialog.Builder localBuilder = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.share_superadmin_action))
                .setItems(titles, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface paramDialogInterface, int i) {
                        doSuperAdminAction(list.get(i));
                    }
                });
        // show() runs first as the argument, so the dialog is already visible when the agent
        // receives it.
        VdsAgent.showAlertDialogBuilder(localBuilder,localBuilder.show()) ;
    }

    /**
     * Posts the deletion request, then shows a progress dialog that onFinished hides whether the
     * call succeeds or fails. On success the deleted video goes back to the caller under
     * "deleteArticle" with result code 1005.
     */
    private void doDeleteVideo() {
        String url = String.format(ApiUrls.DELETE_VIDOE, mVideo.id);
        RequestManager.getInstance().post(url, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("delete_type", "set_tag");
                return params;
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Short(R.string.share_delete_success);
                Intent intent = new Intent();
                intent.putExtra("deleteArticle", mVideo);
                setResult(1005, intent);
                finish();
                // finish() only schedules closing, so the local caches are still updated after it.
                updateDeleteVideoCache();
            }
        });
        showSavingDialog(R.string.share_delete_processing);
    }

    /**
     * type is the 1-based reason picked in toReportVideo, so it is 1 or 2.
     */
    private void doReportVideo(final int type) {
        String url = String.format(ApiUrls.REPORT_VIDOE, mVideo.id);
        RequestManager.getInstance().post(url, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Needs mVideo.author to be set; reportOrDelete returns early when it is null.
                params.put("creator_id", Long.toString(mVideo.author.id));
                params.put("informer_id", Long.toString(AccountManager.getInstance().getUserId()));
                params.put("type", Integer.toString(type));
                return params;
            }

            @Override
            public void onFinished() {
                hideSavingDialog();
            }

            @Override
            public void onSuccess(BaseResponse response) {
                ToastUtils.Short(R.string.share_report_success);
            }
        });
        showSavingDialog(R.string.share_report_processing);
    }

    /**
     * Asks for confirmation before running an inspect action; only the positive button sends the
     * request.
     */
    private void doSuperAdminAction(final InspectAction action) {

        final DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog_Fullscreen) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                onPostSuperAdminAction(action, null);
            }
        };
        builder.title(action.title)
                .positiveAction(getString(R.string.setting_confirm))
                .negativeAction(getString(R.string.setting_cancel));
        AppHelper.showDialogFragment(this, builder);
    }

    /**
     * Fills the player's cache file for the video URL instead of saving directly, and shows a
     * progress dialog starting at 1%. On a player error the player is released and the dialog is
     * replaced by a toast.
     */
    private void downloadVideoIfNotExists() {
        final VideoPlayer player = VideoPlayer.create();
        if (player == null) {
            // When no player can be created, an event is logged and the user is told the load is
            // incomplete; nothing is downloaded.
            StatsAgent.onEvent(getActivity(),"player_create_failed","video play");
            ToastUtils.Short(R.string.share_load_not_complete);
            return;
        }
        showSavingDialog(getString(R.string.share_save_saving_video) + " 1%", true);
        final String mVideoPath = mVideo.getVideoUrl();
        player.setDataSource(mVideoPath, MediaFileUtils.getCacheVideoFilePath(mVideoPath));
        player.setOnErrorListener(new VideoPlayer.OnErrorListener() {
            @Override
            public void onError(VideoPlayer mp, int what, int extra) {
                mp.release();
                hideSavingDialog();
                ToastUtils.Short(R.string.share_load_not_complete);
            }
        });
        player.setOnInfoListener(new VideoPlayer.OnInfoListener() {
            @Override
            public synchronized void onInfo(VideoPlayer mp, int what, int extra) {
                // Only info code 1 with extra of at least 100 counts as the cache being complete;
                // every other info callback is ignored.
                if (what == 1 && extra >= 100) {
                    long nowTime = System.currentTimeMillis();
                    Logger.d("jdoe", "cache complete:" + nowTime);
                    long delt = nowTime - enterMethodTime;
                    if (0 < delt && delt < 1000)
                        return; // ignore a repeated completion callback within one second
                    enterMethodTime = nowTime;

                    // The player is released before the file is saved, and then shareToSave runs
                    // again so that it picks among its three cases afresh.
                    mp.release();
                    AppNavigator.saveVideoFileToLocal(mVideoPath);
                    shareToSave();
                }
            }
        });
    }

    /**
     * Takes one frame of the local video at a quarter of the screen size, for example 270x480 on a
     * 1080x1920 screen. It returns null when mVideo is not a Video, when no extractor can be made,
     * or when decoding runs out of memory.
     */
    private Bitmap getBitmapFromVideoOutPath() {
        Bitmap bitmap = null;
        try {
            if (null == mThumbnail) {
                int width = ScreenUtils.getScreenWidth() / 4;
                int height = ScreenUtils.getScreenHeight() / 4;
                mThumbnail = ThumbNail.create(mVideoOutPath, width, height, 0);
            }
            if (mThumbnail != null && mVideo instanceof Video) {
                // coverTime is cast to int and used as the frame position to grab.
                int frameIndex = (int) ((mVideo != null)?((Video) mVideo).coverTime : 0);
                bitmap = mThumbnail.getFrameAt(frameIndex);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
        }

        return bitmap;
    }

    /**
     * Refreshes the share data from the server, skipped for the "web" source and for videos with
     * neither a room id nor a video id. rv_id uses room_id for live videos and id otherwise.
     */
    private void getShareDataAsync() {
        if ("web".equals(mFrom) || (null == mVideo || (mVideo.room_id == 0 && mVideo.id == 0)))
            return;

        RequestManager.getInstance().get(ApiUrls.GET_SHARE, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("source", "" + AppHelper.getInstance().getUserInfoProvider().getUserOrigin());
                params.put("source_id", "" + AppHelper.getInstance().getUserInfoProvider().getUserId());
                params.put("s_type", mFrom);
                params.put("rv_id", Long.toString(mVideo.isLiveVideo() ? mVideo.room_id : mVideo.id));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                Share share = response.getResponse("share", new TypeToken<Share>() {
                });
                // A null share in the response leaves the share that came with the video in place.
                if (share != null) {
                    mShare = share;
                }
            }
        }, "getShare", true);
    }

    /**
     * Posted to mHandler, so the thumbnail is fetched after the current message finishes, for
     * example after initData returns.
     */
    private void getShareThumbBitmapIfNull() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                String url = getSharePicUrl();
                getShareBitmapFromUrl(url);
            }
        });
    }

    /**
     * The action's url is relative and is appended to the API domain. Either way the screen closes
     * after the answer arrives; a failure toast joins the error code and message, so code 3 with
     * message "x" shows "3x".
     */
    private void onPostSuperAdminAction(InspectAction action, final String value) {
        String url = ApiUrls.getApiDomain() + action.url;
        RequestManager.getInstance().post(url, new JsonResponseCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pic_id", Long.toString(mVideo.id));
                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                int errCode = response.getSimpleDataInt("err");
                if (errCode == 0)
                    ToastUtils.Short(getString(R.string.share_action_success));
                else
                    ToastUtils.Short(errCode + response.getSimpleDataStr("err_msg"));
                finish();
            }
        });
    }

    /**
     * Result codes 7 and 8 both lead here, so the author decides the branch: a guest is sent to
     * login, the owner gets the delete prompt, and anyone else gets the report prompt.
     */
    private void reportOrDelete() {
        if (mVideo == null || mVideo.author == null)
            return;
        if (!AccountManager.getInstance().isLogin()) {
            AppNavigator.toLogin(this);
        } else {
            if (mVideo.author.isMe()) {
                toDeleteVideo();
            } else {
                toReportVideo();
            }
        }
    }

    /**
     * Re-encodes sourcePath into targetPath with the nick id burned in. Every listener posts its
     * UI work to mHandler. Progress shows current/duration as a percentage, so 30 of 120 shows
     * 25%.
     */
    private void saveWaterMarkVideo(String sourcePath, final String targetPath) {
        VideoEditer handler = VideoEditer.create();
        handler.setOnCompletionListener(new VideoEditer.OnCompletionListener() {
            @Override
            public void onCompletion(VideoEditer mp) {
                Logger.d(TAG, "Video Editor Handle onCompletion");
                mp.stop();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideSavingDialog();
                        FileUtils.notifyMediaScannerScanFile(getActivity(), targetPath);
                        ToastUtils.Long(R.string.share_save_success);
                    }
                });
            }
        });
        handler.setOnErrorListener(new VideoEditer.OnErrorListener() {
            @Override
            public void onError(VideoEditer mp, int what, int extra) {
                Logger.d(TAG, "]Video Editor Handle onError what:" + what + ", extra:" + extra);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideSavingDialog();
                        ToastUtils.Short(R.string.share_save_save_video_fail);
                    }
                });

                // The partial target is removed on error so that a later shareToSave does not find
                // it and report a save that never completed.
                FileUtils.deleteFileIfExist(targetPath);
            }
        });
        handler.setOnProgressListener(new VideoEditer.OnProgressListener() {
            @Override
            public void onProgress(VideoEditer mp, final int current, final int duration) {
                Logger.d(TAG, "Video Editor Handle onProgress current:" + current + ", duration:" + duration);
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!isFinishing() && duration > 0) {
                            int pencent = 100 * current / duration;
                            showSavingDialog(getString(R.string.share_save_saving_video) + " " + pencent + "%", true);
                        }
                    }
                });
            }
        });
        handler.addDataSource(sourcePath);
        // With no share data the watermark is drawn with an empty nick id.
        String nickId = "";
        if (mShare != null) {
            nickId = mShare.nick_id;
        }
        // The watermark sits 7 dp in from the edge.
        handler.addWaterMark(this, ScreenUtils.dp2Px(7), ScreenUtils.dp2Px(7), nickId);
        handler.setTargetPath(targetPath);
        // The source, watermark and target must all be set before prepare and start are called.
        handler.prepare();
        handler.start();
    }

    /**
     * Puts the share text on the clipboard, records "copy" as the share type, and closes the
     * screen.
     */
    private void shareToCopy() {
        ClipData clip = ClipData.newPlainText("data", getShareText("copy"));
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clip);
        ToastUtils.Short(R.string.share_copy_success);
        toSetShareType("copy");
        finish();
    }

    /**
     * Opens the system chooser with plain share text. Unlike copy, the screen stays open behind
     * the chooser.
     */
    private void shareToMore() {
        toSetShareType("more");
        Intent intent1 = new Intent(Intent.ACTION_SEND);
        intent1.setType("text/plain");
        intent1.putExtra(Intent.EXTRA_TEXT, getShareText("more"));
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent1, getString(R.string.share_to)));
    }

    /**
     * Has three outcomes. An existing target file is reported as saved and rescanned. An existing
     * local source is watermarked into the target. Otherwise the video is downloaded first, and
     * this method is called again from the download callback.
     */
    synchronized private void shareToSave() {
        String sourcePath = mVideoOutPath;
        // The target name is taken from the source file's name and placed under the save root with
        // an ".mp4" suffix.
        String targetPath = StoragePaths.getSaveRoot() + "/" + qsbk.app.live.util.FileUtils.getFileName(sourcePath) + ".mp4";
        if (FileUtils.isFileExist(targetPath)) {
            toSetShareType("save");
            ToastUtils.Long(R.string.share_save_success);
            FileUtils.notifyMediaScannerScanFile(this, targetPath);
        } else if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
            toSetShareType("save");
            saveWaterMarkVideo(sourcePath, targetPath);
        } else {
            downloadVideoIfNotExists();
        }
    }

    /**
     * Live rooms use the live inspect menu, passing the author for both of its user arguments.
     * Other sources fetch the action list, and a null or empty list shows nothing.
     */
    private void showSuperAdminActionDialog() {
        if (TextUtils.equals(mFrom, "live")) {
            LiveInspectMenu.buildInspectMenu(this, mVideo.author, mVideo.author);
        } else {
            RequestManager.getInstance().get(ApiUrls.INSPECT_LIST, new JsonResponseCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    final List<InspectAction> list = response.getListResponse("data", new TypeToken<List<InspectAction>>() {
                    });
                    if (list != null && list.size() > 0)
                        buildInspectMenu(list);
                }
            });
        }
    }

    /**
     * Asks for confirmation before deleting; the request is sent before the dialog is dismissed.
     */
    private void toDeleteVideo() {
        //1.弹出对话框
        final DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                doDeleteVideo();
                super.onPositiveActionClicked(fragment);
            }
        };
        builder.message(getString(R.string.share_delete_hint)).positiveAction(getString(R.string.share_delete)).negativeAction(getString(R.string.share_cancel));
        //1.4 显示对话框
        AppHelper.showDialogFragment(this, builder);
    }

    /**
     * Lowers the signed-in user's community_count by one. It then stores a fresh copy of the
     * deleted-videos list with this video appended, so the stored list is replaced rather than
     * mutated; a missing list starts empty.
     */
    private void updateDeleteVideoCache() {
        User user = AccountManager.getInstance().getUser();
        if (user != null) {
            user.community_count--;
            AccountManager.getInstance().setUser(user);
        }

        ArrayList<Video> tempList = AppController.getInstance().getDeleteVideos();

        //update cache
        ArrayList<Video> altList = null;
        if (null == tempList) {
            altList = new ArrayList<>();
        } else {
            altList = new ArrayList<>(tempList.size());
            altList.addAll(tempList);
        }
        if (mVideo instanceof Video) {
            altList.add((Video) mVideo);
        }
        AppController.getInstance().setDeleteVideos(altList);
    }

    /**
     * The order of adds is the grid order, and each entry's last argument is the result code that
     * doShareItemClicked dispatches on. Seven entries are always present. "video" adds save plus
     * either delete (own video) or report, and "live" adds only the inspect entry; both add it
     * only when the "inspect_mode" preference is "inspect_on".
     */
    protected void buildShareItems() {
        mShareItems = new ArrayList<>();
        //朋友圈,微信,qq,qq空间,新浪,复制,更多
        mShareItems.add(new MenuItem(getShareItemWechatTimeline(), getString(R.string.share_friend_circle), 2));
        mShareItems.add(new MenuItem(getShareItemWechat(), getString(R.string.share_wechat_friend), 1));
        mShareItems.add(new MenuItem(getShareItemQQ(), getString(R.string.share_qq_friend), 4));
        mShareItems.add(new MenuItem(getShareItemQzone(), getString(R.string.share_qq_zone), 5));
        mShareItems.add(new MenuItem(getShareItemSina(), getString(R.string.share_sina_weibo), 3));
        mShareItems.add(new MenuItem(getShareItemCopy(), getString(R.string.share_copy_link), 6));
        mShareItems.add(new MenuItem(getShareItemMore(), getString(R.string.share_more), 9));

        //举报或者删除
        if (TextUtils.equals(mFrom, "video")) {
            //save
            mShareItems.add(new MenuItem(getShareItemDownLoad(), getString(R.string.share_save), 12));
            if (mVideo != null && mVideo.author != null && mVideo.author.isMe()) {
                mShareItems.add(new MenuItem(getShareItemDelete(), getString(R.string.share_delete_works), 8));
            } else {
                mShareItems.add(new MenuItem(getshareItemReport(), getString(R.string.share_report), 7));
            }
            //superadmin
            if (PreferenceStore.instance().getString("inspect_mode", "inspect_off").equals("inspect_on")) {
                mShareItems.add(new MenuItem(getShareItemSuperAdmin(), getString(R.string.share_superadmin), 11));
            }
        } else if (TextUtils.equals(mFrom, "live")) {
            if (PreferenceStore.instance().getString("inspect_mode", "inspect_off").equals("inspect_on")) {
                mShareItems.add(new MenuItem(getShareItemSuperAdmin(), getString(R.string.share_superadmin), 11));
            }
        }
    }

    /**
     * Takes a result code, not a grid position, so it serves both grid taps and the preselected
     * "sns" value; codes with no case, such as 10, do nothing.
     */
    public void doShareItemClicked(int position) {
        switch (position) {
            case 11:
                showSuperAdminActionDialog();
                break;
            case 8:
            case 7:
                reportOrDelete();
                break;
            case 12:
                shareToSave();
                break;
            case 1:
                shareToWechat();
                break;
            case 3:
                shareToSina();
                break;
            case 2:
                shareToWechatTimeline();
                break;
            case 4:
                shareToQQ();
                break;
            case 5:
                shareToQzone();
                break;
            case 6:
                shareToCopy();
                break;
            case 9:
                shareToMore();
                break;
            default:
                break;
        }
    }

    /**
     * Every path that closes the screen goes through here, so all of them play the roll-down exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.still_when_down, R.anim.roll_down);
    }

    @Override
    protected int getNavigationBarColor() {
        // Returns white for the navigation bar on ScreenUtils.isXiaoMiMix devices and black
        // elsewhere.
        return ScreenUtils.isXiaoMiMix() ? R.color.white : R.color.black;
    }

    /**
     * Acts only when there is no usable bitmap. It tries a frame of the local video first and
     * frees the extractor right after, then always calls the base method with the URL.
     */
    @Override
    protected void getShareBitmapFromUrl(String urlStr) {
        if (null == thumbBitmap || thumbBitmap.isRecycled()) {
            if ( !TextUtils.isEmpty(mVideoOutPath) && new File(mVideoOutPath).exists()) {
                thumbBitmap = getBitmapFromVideoOutPath();
                if (null != mThumbnail) {
                    mThumbnail.release();
                    mThumbnail = null;
                }
            }
            Logger.d("ShareActivity", "get bitmap from localVideo:" + (null != thumbBitmap));
            super.getShareBitmapFromUrl(urlStr);
        }
    }

    /**
     * Assumes mVideo is set; the lone-picture path leaves it null.
     */
    protected String getShareContent() {
        return mVideo.content;
    }

    /**
     * Relies on initView having already looked up mDynamicAdjustPositionContain and mGridView,
     * since both are used below.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mVideo = (CommonVideo) intent.getSerializableExtra("article");
            mFrom = intent.getStringExtra("from");
            mSelectedShareItem = intent.getIntExtra("sns", 0);
            mVideoOutPath = intent.getStringExtra("path");
            imgUrl = intent.getStringExtra("imgUrl");
        }
        // A picture alone (the live room's screenshot) goes at once to the platform its type names
        // (ScreenShotShareDialog: 0 moments, 1 WeChat, 2 QQ, 3 Qzone), then the screen closes.
        if (mVideo == null && !TextUtils.isEmpty(imgUrl)) {
            mFrom = IMAGE;
            // imgUrl is treated as a local file path and decoded straight into the share
            // thumbnail.
            thumbBitmap = BitmapFactory.decodeFile(imgUrl);
            final int type = intent.getIntExtra("type", 0);
            mDynamicAdjustPositionContain.setVisibility(View.INVISIBLE);
            // The 500 ms delay lets the hidden screen finish starting before sharing runs and the
            // screen closes.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (type == 1) {
                        shareToWechat();
                    } else if (type == 2) {
                        shareImageToQQ();
                    } else if (type == 3) {
                        shareImageToQQZone();
                    } else {
                        shareToWechatTimeline();
                    }
                    finish();
                }
            }, 500);
            return;
        }
        // A video without share data cannot be shared, so the screen closes immediately.
        if (mVideo == null || mVideo.share == null) {
            finish();
            return;
        }
        mShare = mVideo.share;

        getShareThumbBitmapIfNull();
        getShareDataAsync();

        // With a preselected entry the menu stays hidden and the entry runs once after 500 ms,
        // followed by finish.
        if (mSelectedShareItem > 0) {
            mDynamicAdjustPositionContain.setVisibility(View.INVISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doShareItemClicked(mSelectedShareItem);
                    finish();
                }
            }, 500);
        } else {
            buildShareItems();

            // The adapter reports taps by grid position, which onShareItemClicked turns back into
            // result codes.
            mAdapter = new ShareAdapter(ShareActivity.this, mShareItems, true, ShareActivity.this);
            mGridView.setAdapter(mAdapter);

            // After publishing, a success banner, a close button and a white sheet are shown, and
            // the outside container is dimmed and disabled.
            if (!TextUtils.isEmpty(mFrom) && "publish".equals(mFrom)) {
                findViewById(R.id.ll_publish_success).setVisibility(View.VISIBLE);
                findViewById(R.id.container).setEnabled(false);
                findViewById(R.id.container).setBackgroundColor(getResources().getColor(R.color.black_20_percent_transparent));
                findViewById(R.id.layout_close).setVisibility(View.VISIBLE);
                findViewById(R.id.share_items).setBackgroundResource(R.color.white);
                findViewById(R.id.tv_share_to).setVisibility(View.GONE);
                findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

                // The grid's top and bottom margins are removed to fit the publish layout.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mGridView.getLayoutParams();
                params.topMargin = 0;
                params.bottomMargin = 0;
                mGridView.setLayoutParams(params);
            }

            // Tapping outside the sheet closes it. In publish mode the container is disabled, and
            // a disabled view delivers no clicks, so closing goes through iv_close.
            findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void initView() {
        mDynamicAdjustPositionContain = (RelativeLayout) findViewById(R.id.dynamic_adjust_position_contain);
        mGridView = (GridView) findViewById(R.id.live_grid);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    /**
     * Makes the window transparent and lets the sheet be swiped away from the top. It also listens
     * for local "remix_share" broadcasts, and that receiver is removed in onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);

        Slidr.attach(this, AppNavigator.getSlidrConfigBuilder()
                .position(SlidrPosition.TOP)
                .sensitivity(1f)
                .scrimColor(Color.TRANSPARENT)
                .scrimStartAlpha(0f)
                .build());
        LocalBroadcastManager.getInstance(this).registerReceiver(mWechatReceiver, new IntentFilter("remix_share"));
    }

    @Override
    protected void onDestroy() {
        // Any error from unregistering is caught and logged so that super.onDestroy still runs.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mWechatReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The thumbnail may have been recycled while the screen was stopped, and
        // getShareBitmapFromUrl rebuilds it only in that case or when it is missing.
        getShareThumbBitmapIfNull();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any saving dialog still showing is dismissed whenever the screen returns to the
        // foreground.
        hideSavingDialog();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onShareItemClicked(int position) {
        // Turns the grid position into the entry's result code before dispatching.
        doShareItemClicked(mShareItems.get(position).resultCode);
    }

    /**
     * Returns the platform name to the caller under "share_platform" with RESULT_OK, then closes.
     */
    protected void toFinishSelf(String from) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("share_platform", from);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Offers two report reasons with the first preselected; the chosen index plus one becomes the
     * report type.
     */
    public void toReportVideo() {
        if (isFinishing())
            return;
        //1.弹出对话框
        final String[] items = {getString(R.string.share_report_sex_violent), getString(R.string.share_report_fake_ad)};
        final DialogBuilder.ConfirmDialogBuilder builder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                //3.根据选择类型提交到服务器
                doReportVideo(getSelectedIndex() + 1);
                super.onPositiveActionClicked(fragment);
            }
        };
        builder.items(items, 0).title(getString(R.string.share_video) + " " + mVideo.content)
                .positiveAction(getString(R.string.share_report)).negativeAction(getString(R.string.share_cancel));
        //1.4 显示对话框
        AppHelper.showDialogFragment(this, builder);
    }

    /**
     * Each of these static getters returns the icon drawable that buildShareItems pairs with a
     * menu entry.
     */
    public static int getShareItemCopy() {
        return R.drawable.share_item_copy;
    }

    public static int getShareItemDelete() {
        return R.drawable.share_item_delete;
    }

    public static int getShareItemDownLoad() {
        return R.drawable.share_item_download;
    }

    public static int getShareItemMore() {
        return R.drawable.share_item_more;
    }

    public static int getShareItemQQ() {
        return R.drawable.ic_share_qq;
    }

    public static int getShareItemQzone() {
        return R.drawable.ic_share_qzone;
    }

    public static int getShareItemSina() {
        return R.drawable.ic_share_sina_weibo;
    }

    public static int getShareItemSuperAdmin() {
        return R.drawable.share_inspect;
    }

    public static int getShareItemWechat() {
        return R.drawable.ic_share_wechat;
    }

    public static int getShareItemWechatTimeline() {
        return R.drawable.ic_share_wechat_timeline;
    }

    public static int getshareItemReport() {
        return R.drawable.share_item_report;
    }
}
