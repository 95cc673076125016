/*
 * Sends a video, web page or image to Weibo, WeChat (chat or timeline), QQ and Qzone, and reports
 * each outcome. Subclasses fill mVideo, mShare, mFrom and thumbBitmap, then call a public share
 * method. Each method records its channel through toSetShareType, which also logs a click event,
 * and builds its payload from the getShare* helpers, which prefer mShare and fall back to
 * mVideo.share. Results come back through the QQ listener, the Weibo callbacks or a WeChat
 * broadcast, and each ends in a notifyAndStat* method that tells ShareManager. thumbBitmap is
 * shared state: getShareBitmapFromUrl fills it, and the Weibo, WeChat and image-QQ paths read it,
 * so load it first.
 */
package qsbk.app.remix.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.qiushibaike.statsdk.StatsAgent;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.MenuItem;
import qsbk.app.core.model.Share;
import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.FileUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.live.ui.share.ShareManager;
import qsbk.app.live.util.StoragePaths;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.share.WbAuthHelper;
import qsbk.app.remix.ui.share.WeiboTokenStore;

/**
 * Implements WbShareCallback so that Weibo results delivered through doResultIntent land in the
 * onWbShare* methods below, each of which then closes the screen.
 */
public abstract class BaseShareActivity extends BaseActivity implements WbShareCallback {
    /**
     * Value of mFrom that switches payloads to web-page mode: a webpage object for WeChat, and
     * caption and wb_info used as title and summary for QQ.
     */
    public static final String WEB = "web";
    /**
     * Value of mFrom that makes WeChat send thumbBitmap itself as an image object rather than a
     * link.
     */
    public static final String IMAGE = "img";
    public static final String WX_STATE = "remix_share";
    protected ArrayList<MenuItem> mShareItems;
    protected CommonVideo mVideo;
    protected Share mShare;
    /**
     * Picture used as the Weibo image, the WeChat image and thumbnail, and the file written for
     * image shares to QQ. It is filled once by getShareBitmapFromUrl and reused until it is
     * recycled.
     */
    protected Bitmap thumbBitmap;
    protected String mFrom;
    /**
     * Channel code such as "qq", "wx" or "wb", set by toSetShareType and passed with every stat
     * event and ShareManager notification.
     */
    protected String mShareType;
    /**
     * Fallback link given to ShareManager on success when mShare has no url.
     */
    protected String imgUrl;

    protected WbShareHandler mSinaWeiboShareAPI;
    protected IWXAPI mWechat;
    protected SsoHandler mSinaSsoHandler;
    protected Tencent mTencent;

    private User mLoginUser;//此变量只在统计时使用

    /**
     * Reads the "share_result" extra. "success" runs the success path, "cancel" shows a toast and
     * runs the cancel path, and a missing extra or any other value is ignored.
     */
    protected BroadcastReceiver mWechatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            String result = intent.getStringExtra("share_result");
            if (result == null) {
                return;
            }
            if (result.equals("success")) {
                notifyAndStatShareSuccess();
            } else if (result.equals("cancel")) {
                ToastUtils.Short(getString(R.string.share_user_cancel));
                notifyAndStatShareCancel();
            }
        }
    };

    /**
     * Shared by shareToQQ, shareToQzone and both image shares, and also passed to
     * Tencent.onActivityResultData, so every QQ and Qzone outcome ends up here.
     */
    private IUiListener mQQorQzoneShareUiListener = new IUiListener() {
        @Override
        public void onComplete(Object object) {
            notifyAndStatShareSuccess();
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.Short(R.string.share_fail);
            notifyAndStatShareFail();
        }

        @Override
        public void onCancel() {
            ToastUtils.Short(getString(R.string.share_user_cancel));
            notifyAndStatShareCancel();
        }
    };
    /**
     * Limits the automatic retry after Weibo authorization to one per activity instance, because
     * the flag is cleared after the first retry and never set again.
     */
    private boolean tryShareToSinaAgain = true;

    /**
     * Must run before a share is sent so that mShareType is current when the click stat is logged
     * and when later callbacks report results.
     */
    protected void toSetShareType(String shareType) {
        mShareType = shareType;
        toStatShare();
    }

    /**
     * Runs when shareToSina found no valid token. On success it stores the token so the next
     * readAccessToken check passes, then re-enters shareToSina once. Failure and cancel leave the
     * flag unchanged and do nothing else.
     */
    class SinaAuthListener implements WbAuthListener {

        @Override
        public void onSuccess(Oauth2AccessToken token) {
            WeiboTokenStore.writeAccessToken(getApplicationContext(), token);
            if (tryShareToSinaAgain) {
                shareToSina();
                tryShareToSinaAgain = false;
            }
        }

        @Override
        public void onFailure(WbConnectErrorMessage error) {
        }

        @Override
        public void cancel() {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The Weibo SDK is installed and the share handler registered before any share method can
        // use mSinaWeiboShareAPI.
        super.onCreate(savedInstanceState);
        WbSdk.install(getApplicationContext(), WbAuthHelper.getWbAuthInfo(getApplicationContext()));
        mSinaWeiboShareAPI = new WbShareHandler(this);
        mSinaWeiboShareAPI.registerApp();
        // After the activity is recreated, the launching intent may carry a pending Weibo result,
        // so it is fed back to the handler.
        if (savedInstanceState != null) {
            mSinaWeiboShareAPI.doResultIntent(getIntent(), this);
        }
        // A blank User stands in when nobody is logged in, so toStatShare can read origin fields
        // without a null check.
        mLoginUser = AppHelper.getInstance().getUserInfoProvider().getUser();
        if (mLoginUser == null) {
            mLoginUser = new User();
        }
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Weibo can return its share result through a new intent to this activity, which the
        // handler turns into an onWbShare* callback.
        mSinaWeiboShareAPI.doResultIntent(intent, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // QQ and Qzone share request codes
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQorQzoneShareUiListener);
        } else if (mSinaSsoHandler != null) {
            mSinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Runs for every result, including QQ ones, so a Weibo share result that arrives as
        // activity result data is still delivered.
        if (mSinaWeiboShareAPI != null)
            mSinaWeiboShareAPI.doResultIntent(data, this);
    }

    /**
     * Hook for subclasses that show share menus. It does nothing here.
     */
    protected void onShareItemClicked(int id) {
    }

    protected void getShareBitmapFromUrl(String imageUrl) {
        getShareBitmapFromUrl(imageUrl, null);
    }

    /**
     * Returns at once if a usable bitmap is already cached, so later calls reuse it. Otherwise it
     * asks Fresco with a caller-thread executor, then falls back to FileUtils.GetLocalOrNetBitmap
     * if thumbBitmap is still null, and finally to the launcher icon. The runnable can run from
     * the Fresco callback, the fallback, both, or neither.
     */
    protected void getShareBitmapFromUrl(String imageUrl, final Runnable postDoRunnable) {
        if (!(thumbBitmap == null || thumbBitmap.isRecycled())) {
            return;
        }
        ImageRequest request = ImageRequest.fromUri(imageUrl);
        DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().fetchDecodedImage(request, this);
        dataSource.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // The decoded bitmap belongs to Fresco's pipeline, so a separate ARGB_8888 copy is
                // kept for later use.
                thumbBitmap = bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
                if (postDoRunnable != null) {
                    postDoRunnable.run();
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, CallerThreadExecutor.getInstance());

        // This check sees only what the subscriber has set so far.
        if (thumbBitmap == null) {
            thumbBitmap = FileUtils.GetLocalOrNetBitmap(imageUrl);
            if (postDoRunnable != null) {
                postDoRunnable.run();
            }
        }

        // Guarantees thumbBitmap is non-null when the method returns, though it may be the app
        // icon.
        if (thumbBitmap == null) {
            thumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round);
        }
    }

    /**
     * Center-crops thumbBitmap to a square and scales it to thumb_length per side. It returns null
     * if there is no usable bitmap. Example: a 300x500 image gives val_y = 100, a 300x300 crop
     * from y=100, then a 120x120 result.
     */
    private Bitmap createThumbBitmap(int thumb_length) {
        Bitmap bmp = null;
        if (!(thumbBitmap == null || thumbBitmap.isRecycled())) {
            int bit_w = thumbBitmap.getWidth();
            int bit_h = thumbBitmap.getHeight();
            Bitmap bitmap;
            if (bit_h > bit_w) {
                int val_y = (bit_h - bit_w) / 2;
                bitmap = Bitmap.createBitmap(thumbBitmap, 0, val_y, bit_w, bit_w);
            } else {
                int val_x = (bit_w - bit_h) / 2;
                bitmap = Bitmap.createBitmap(thumbBitmap, val_x, 0, bit_h, bit_h);
            }
            bmp = Bitmap.createScaledBitmap(bitmap, thumb_length, thumb_length, false);
        }
        return bmp;
    }

    /**
     * The three patterns are applied in order, so the longest is replaced first and its shorter
     * parts do not leave leftovers. replaceAll treats them as regular expressions.
     */
    protected String convertToLocal(String input) {//还原成本地字符串
        String appName = getString(R.string.app_name);
        String output = input.replaceAll("热猫直播", appName);
        output = output.replaceAll("热猫", appName);
        output = output.replaceAll("Remix", appName);
        return output;
    }

    /**
     * Qzone takes a list of image URLs, so an empty list is sent when there is no picture URL.
     */
    public void shareToQzone() {
        toSetShareType("qzone");
        String picUrl = getSharePicUrl();
        ArrayList<String> imageUrls = new ArrayList<>();
        if (!TextUtils.isEmpty(picUrl)) {
            imageUrls.add(picUrl);
        }
        Bundle shareParams = new Bundle();
        shareParams.putInt("req_type", 1);
        shareParams.putString("title", "web".equals(mFrom) ? getShareCaption() : getShareTitle());// 标题
        shareParams.putString("summary", "web".equals(mFrom) ? getShareWbInfo() : getShareCaption());// 摘要
        shareParams.putStringArrayList("imageUrl", imageUrls);
        shareParams.putString("targetUrl", getShareUrl("qzone"));
        shareParams.putString("appName", getString(R.string.app_name));
        mTencent = Tencent.createInstance(getString(R.string.qq_appid), this);
        mTencent.shareToQzone(this, shareParams, mQQorQzoneShareUiListener);
    }

    /**
     * Outside web mode mVideo must be non-null. pic_url is preferred, and thumbnail_url is used
     * when it is empty.
     */
    protected String getSharePicUrl() {
        if (WEB.equals(mFrom) && mShare != null) {
            return mShare.imageUrl;
        }
        return TextUtils.isEmpty(mVideo.pic_url) ? mVideo.thumbnail_url : mVideo.pic_url;
    }

    /**
     * Link share to QQ. In web mode the caption becomes the title and wb_info the summary.
     * Otherwise the title and caption are used.
     */
    public void shareToQQ() {
        toSetShareType("qq");
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "web".equals(mFrom) ? getShareCaption() : getShareTitle());// 标题
        params.putString("summary", "web".equals(mFrom) ? getShareWbInfo() : getShareCaption());// 摘要
        params.putString("imageUrl", getSharePicUrl());
        params.putString("targetUrl", getShareUrl("qq"));// 达到目标地址
        params.putString("appName", getString(R.string.app_name));// 应用名称
        mTencent = Tencent.createInstance(getString(R.string.qq_appid), this);
        mTencent.shareToQQ(this, params, mQQorQzoneShareUiListener);
    }

    /**
     * Writes thumbBitmap as PNG to a fixed cache file, replacing any earlier one, then shares the
     * local file path. Stream errors are only printed, and no result callback follows. thumbBitmap
     * must be loaded first.
     */
    public void shareImageToQQ() {
        File picFile = new File(StoragePaths.getImageCacheDir() + "/share.png");
        if (picFile.exists()) {
            picFile.delete();
        } else {
            picFile.getParentFile().mkdirs();
        }
        try {
            toSetShareType("qq");
            FileOutputStream fos = new FileOutputStream(picFile);
            thumbBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();

            String localUrl = picFile.getPath();
            Bundle params = new Bundle();
            params.putString("imageLocalUrl", localUrl);
            params.putString("appName", getString(R.string.app_name));
            params.putInt("req_type", 5);
            mTencent = Tencent.createInstance(getString(R.string.qq_appid), this);
            mTencent.shareToQQ(this, params, mQQorQzoneShareUiListener);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same fixed file and PNG write as shareImageToQQ, but the path goes into a one-item list for
     * publishToQzone.
     */
    public void shareImageToQQZone() {
        File picFile = new File(StoragePaths.getImageCacheDir() + "/share.png");
        if (picFile.exists()) {
            picFile.delete();
        } else {
            picFile.getParentFile().mkdirs();
        }
        try {
            toSetShareType("qzone");
            FileOutputStream fos = new FileOutputStream(picFile);
            thumbBitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.flush();
            fos.close();

            String localUrl = picFile.getPath();
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(localUrl);

            Bundle shareParams = new Bundle();
            shareParams.putInt("req_type", 3);
            shareParams.putStringArrayList("imageUrl", imageUrls);
            mTencent = Tencent.createInstance(getString(R.string.qq_appid), this);
            mTencent.publishToQzone(this, shareParams, mQQorQzoneShareUiListener);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the text from getShareText("wb"). The image is the cached bitmap, or the video's
     * share image URL as a path when no bitmap is cached. Only a valid stored token leads to
     * sending, and only when the Weibo app is installed. Without a token it starts SSO
     * authorization, and SinaAuthListener calls back here once.
     */
    public void shareToSina() {
        WeiboMultiMessage message = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = getShareText("wb");
        message.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        if (thumbBitmap == null) {
            if (mVideo != null && mVideo.share != null) {
                imageObject.imagePath = mVideo.share.imageUrl;
            }
        } else {
            imageObject.setImageObject(thumbBitmap);
        }
        message.imageObject = imageObject;

        com.sina.weibo.sdk.auth.Oauth2AccessToken accessToken = WeiboTokenStore.readAccessToken(getApplicationContext());
        if (accessToken != null && accessToken.isSessionValid()) {
            if (WbSdk.isWbInstall(this)) {
                // The share type and click stat are recorded only when a message is actually
                // handed to Weibo.
                toSetShareType("wb");
                mSinaWeiboShareAPI.shareMessage(message, true);
            } else {
                ToastUtils.Short(R.string.share_sina_weibo_after_install);
            }
        } else {
            mSinaSsoHandler = new SsoHandler(this);
            mSinaSsoHandler.authorize(new SinaAuthListener());
        }
    }

    public void shareToWechat() {
        toSetShareType("wx");
        wechatShare(SendMessageToWX.Req.WXSceneSession);
    }

    public void shareToWechatTimeline() {
        toSetShareType("wxtl");
        wechatShare(SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * Registers the app id, then stops with a snackbar if WeChat is missing. The scene decides the
     * "wx" or "wxtl" tag in the URL and whether the caption replaces the title.
     */
    private void wechatShare(int type) {
        mWechat = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_appid));
        mWechat.registerApp(getString(R.string.wechat_appid));
        if (!mWechat.isWXAppInstalled()) {
            showSnackbar(getString(R.string.login_wechat_not_installed));
            return;
        }
        // A 120-pixel square thumbnail. If no bitmap is cached it is null, and the uncropped
        // thumbBitmap, possibly null too, is used instead.
        Bitmap bmp = createThumbBitmap(120);

        WXMediaMessage.IMediaObject mediaObject;
        String url = getShareUrl(type == SendMessageToWX.Req.WXSceneTimeline ? "wxtl" : "wx");
        if (WEB.equals(mFrom)) {
            WXWebpageObject webpageObject = new WXWebpageObject();
            webpageObject.webpageUrl = url;
            mediaObject = webpageObject;
        } else if (IMAGE.equals(mFrom)) {
            WXImageObject imageObject = new WXImageObject(thumbBitmap);
            mediaObject = imageObject;
        } else {
            WXVideoObject videoObject = new WXVideoObject();
            videoObject.videoUrl = url;
            mediaObject = videoObject;
        }
        WXMediaMessage wxMsg = new WXMediaMessage(mediaObject);
        // Timeline shares and web shares use the caption as the title, and chat shares of video or
        // image use getShareTitle.
        wxMsg.title = WEB.equals(mFrom) || type == SendMessageToWX.Req.WXSceneTimeline ? getShareCaption() : getShareTitle();
        wxMsg.description = WEB.equals(mFrom) ? getShareWbInfo() : getShareCaption();
        wxMsg.setThumbImage(bmp == null ? thumbBitmap : bmp);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds gives each request a distinct transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = wxMsg;
        // Any scene other than chat is sent as timeline.
        req.scene = type == SendMessageToWX.Req.WXSceneSession ? SendMessageToWX.Req.WXSceneSession
                : SendMessageToWX.Req.WXSceneTimeline;
        mWechat.sendReq(req);
    }

    /**
     * Prefers mShare, then mVideo.share. With caption "C" and no wb_info it fills wb_info with the
     * tips string, which also changes the model, and returns "C【tips：url】". With only wb_info "W"
     * it returns "W：url". With neither it returns the bare URL. With no share data it returns an
     * empty string.
     */
    protected String getShareText(String from) {
        String link = "";
        if (mShare != null) {
            link = getShareUrl(from);
            if (!TextUtils.isEmpty(mShare.caption)) {
                if (TextUtils.isEmpty(mShare.wb_info)) {
                    mShare.wb_info = getString(R.string.share_weibo_tips);
                }
                link = mShare.caption + "【" + mShare.wb_info + "：" + link + "】";
            } else if (!TextUtils.isEmpty(mShare.wb_info)) {
                link = mShare.wb_info + "：" + link;
            }
        } else if (mVideo != null && mVideo.share != null) {
            link = getShareUrl(from);
            if (!TextUtils.isEmpty(mVideo.share.caption)) {
                if (TextUtils.isEmpty(mVideo.share.wb_info)) {
                    mVideo.share.wb_info = getString(R.string.share_weibo_tips);
                }
                link = mVideo.share.caption + "【" + mVideo.share.wb_info + "：" + link + "】";
            } else if (!TextUtils.isEmpty(mVideo.share.wb_info)) {
                link = mVideo.share.wb_info + "：" + link;
            }
        }
        return convertToLocal(link);
    }

    /**
     * Falls back to the app name when there is no share or its title is empty.
     */
    protected String getShareTitle() {
        String title = mShare != null && !TextUtils.isEmpty(mShare.title) ? mShare.title : getString(R.string.app_name);
        return convertToLocal(title);
    }

    /**
     * Returns an empty string when there is no wb_info, so callers can still put it in bundles.
     */
    protected String getShareWbInfo() {
        String wb_info = mShare != null && !TextUtils.isEmpty(mShare.wb_info) ? mShare.wb_info : "";
        return convertToLocal(wb_info);
    }

    protected String getShareUrl(String from) {
        String url = "";
        if (mShare != null && !TextUtils.isEmpty(mShare.url)) {
            url = mShare.url;
            if (url.indexOf("?") > 0) {
                url += "&";
            } else {
                url += "?";
            }
            url += "from=" + from;
        } else if (mVideo != null && mVideo.share != null && !TextUtils.isEmpty(mVideo.share.url)) {
            url = mVideo.share.url;
            if (url.indexOf("?") > 0) {
                url += "&";
            } else {
                url += "?";
            }
            url += "from=" + from;
        }
        return url;
    }

    /**
     * The caption falls back to the app name, as the title does.
     */
    protected String getShareCaption() {
        String caption = mShare != null && !TextUtils.isEmpty(mShare.caption) ? mShare.caption : getString(R.string.app_name);
        return convertToLocal(caption);
    }

    protected void toStatShare() {//统计
        toStatShare("click");
    }

    /**
     * Loads the user again if it is still null, for example when this runs before onCreate has set
     * it. The last argument joins origin and origin id with "_".
     */
    protected void toStatShare(String type) {//统计
        if (mLoginUser == null) {
            mLoginUser = AppHelper.getInstance().getUserInfoProvider().getUser();
            if (mLoginUser == null) {
                mLoginUser = new User();
            }
        }
        StatsAgent.onEvent(this, getShareStatEventId(), getShareArticleId(), mShareType, type, mLoginUser.getOrigin() + "_" + mLoginUser.getOriginId());
    }

    /**
     * The order matters: web and app shares are tagged by mFrom before the video is checked for
     * live or recorded.
     */
    protected String getShareStatEventId() {
        if (WEB.equals(mFrom)) {
            return "share_web";
        } else if ("share_app".equals(mFrom)) {
            return "share_app";
        }
        if (mVideo != null && mVideo.isLiveVideo()) {
            return "share_live";
        }
        return "share_video";
    }

    /**
     * "0" when there is no video. Web mode uses the share URL, live videos use the stream id, and
     * other videos use the numeric id as text.
     */
    protected String getShareArticleId() {
        String articalId = "0";
        if (mVideo != null) {
            if (WEB.equals(mFrom)) {
                articalId = mVideo.share.url;
            } else if (mVideo.isLiveVideo()) {
                articalId = mVideo.stream_id;
            } else {
                articalId = Long.toString(mVideo.id);
            }
        }
        return articalId;
    }

    /**
     * The only outcome that shows a toast here and logs a "success" stat. The cancel and fail
     * paths only notify ShareManager, and their callers show any toast.
     */
    protected void notifyAndStatShareSuccess() {
        ToastUtils.Short(R.string.share_success);
        ShareManager.getInstance().notifyShareSuccess(mShareType, mFrom, mShare != null && !TextUtils.isEmpty(mShare.url) ? mShare.url : imgUrl);
        toStatShare("success");
    }

    protected void notifyAndStatShareCancel() {
        ShareManager.getInstance().notifyShareCancel(mShareType);
    }

    protected void notifyAndStatShareFail() {
        ShareManager.getInstance().notifyShareFail(mShareType);
    }

    /**
     * Every Weibo outcome closes the screen through onBackPressed after reporting.
     */
    @Override
    public void onWbShareSuccess() {
        notifyAndStatShareSuccess();
        onBackPressed();
    }

    @Override
    public void onWbShareCancel() {
        ToastUtils.Short(R.string.share_user_cancel);
        notifyAndStatShareCancel();
        onBackPressed();
    }

    @Override
    public void onWbShareFail() {
        ToastUtils.Short(R.string.share_fail);
        notifyAndStatShareFail();
        onBackPressed();
    }

    /**
     * Finishes the activity. If it was the task's root, it also opens the main screen so the user
     * does not leave the app.
     */
    @Override
    public void onBackPressed() {
        finish();
        if (isTaskRoot()) {
            AppHelper.getInstance().getUserInfoProvider().toMain(getActivity());
        }
    }
}
