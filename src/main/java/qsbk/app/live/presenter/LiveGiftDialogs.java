/*
 * Handles the gift dialogs of a live room: it claims three incoming message types and turns each
 * into a discount, special-gift or bind-phone offer dialog, and it builds the confirm dialog that
 * sends the user to pay. Dialogs that need remote art wait for it first, either through Fresco
 * prefetching an image to disk or through downloading, checking and unzipping a resource archive
 * into the cache. The dialog fields keep the latest instance of each kind, so dismissDialog can
 * close whatever is still on screen, and detachActivity clears the download listener. Balance
 * checks read the user info provider on every call; no balance is stored here.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.applog.q3.a_2;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.request.ImageRequest;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;

import java.io.File;

import org.json.JSONObject;

import qsbk.app.core.model.GiftData;
import qsbk.app.core.request.ApiUrls;
import qsbk.app.core.request.JsonResponseCallback;
import qsbk.app.core.request.RequestManager;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.CachePaths;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.DownloadHelper;
import qsbk.app.core.util.DownloadTask;
import qsbk.app.core.util.EncryptUtils;
import qsbk.app.core.util.FileUtils;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.util.ZipUtils;
import qsbk.app.core.widget.DialogBuilder;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.live.R;
import qsbk.app.live.model.BackgroundMessage;
import qsbk.app.live.model.GiftMessage2;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.MoneyMessage;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.pay.NewerSpecialGiftPayActivity;
import qsbk.app.live.util.GuideManager;
import qsbk.app.live.widget.DiscountDialog;
import qsbk.app.live.widget.NewerBindPhoneGiftDialog;
import qsbk.app.live.widget.NewerSpecialGiftDialog;

public class LiveGiftDialogs extends LiveComponent
{
    /**
     * Request code passed to the user info provider's toPay; it differs from the one below so the
     * host's activity result for each flow can be told apart.
     */
    public final static int REQUEST_CODE_PAY_ACTIVITY = 30001;
    /**
     * Request code used when the special-gift dialog starts NewerSpecialGiftPayActivity for a
     * result.
     */
    public final static int REQUEST_CODE_NEWER_SPECIAL_GIFT_PAY_ACTIVITY = 30002;

    /**
     * Recreated on every archive download in showNewerSpecialGiftDialog, so it holds only the
     * latest one; detachActivity clears its listener.
     */
    private DownloadHelper mDownloadHelper;

    /**
     * Each dialog field holds the most recently created dialog of its kind; older instances are
     * not tracked, so dismissDialog can only close the latest.
     */
    private DiscountDialog mDiscountDialog;
    private NewerSpecialGiftDialog mNewerSpecialGiftDialog;
    private NewerBindPhoneGiftDialog mNewerBindPhoneGiftDialog;

    public LiveGiftDialogs(Activity context)
    {
        super(context);
    }

    @Override
    public void detachActivity()
    {
        // The parent detach runs first, then the listener set for the archive download is dropped,
        // since its success callback unzips files and opens a dialog.
        super.detachActivity();
        if (mDownloadHelper != null)
        {
            mDownloadHelper.setDownLoadListener(null);
        }
    }

    public void dismissDialog()
    {
        // Each dialog is checked for null and for showing on its own, so calling this before any
        // dialog exists, or twice, does nothing.
        if(mDiscountDialog != null && mDiscountDialog.isShowing())
        {
            mDiscountDialog.dismiss();
        }

        if(mNewerSpecialGiftDialog != null && mNewerSpecialGiftDialog.isShowing())
        {
            mNewerSpecialGiftDialog.dismiss();
        }

        if(mNewerBindPhoneGiftDialog != null && mNewerBindPhoneGiftDialog.isShowing())
        {
            mNewerBindPhoneGiftDialog.dismiss();
        }
    }

    /**
     * 消息过滤
     */
    public boolean filterMessage(LiveMessage message)
    {
        // Types 74, 220 and 136 return true even when a guide is running and no dialog is shown,
        // so those messages are consumed either way; any other type returns false and is left to
        // other handlers. Each case casts the message to the subclass it expects.
        int messageType = message.getMessageType();
        switch (messageType)
        {
            case 74:
                if (!GuideManager.getDefault(getActivity()).isGuiding())
                    showNewerDiscountDialog((BackgroundMessage) message);
                return true;
            case 220:
                // Type 220 also needs the host to be a LiveBaseActivity, because the room id comes
                // from it; otherwise the message is still consumed with no dialog.
                if (!GuideManager.getDefault(getActivity()).isGuiding() && mBaseActivity instanceof LiveBaseActivity)
                    showNewerSpecialGiftDialog((MoneyMessage) message, ((LiveBaseActivity) mBaseActivity).getRoomId());
                return true;
            case 136:
                if (!GuideManager.getDefault(getActivity()).isGuiding())
                    showNewerBindPhoneGiftDialog((GiftMessage2) message);
                return true;
            default:
                return false;
        }
    }

    private void showNewerDiscountDialog(final BackgroundMessage message)
    {
        // The discount dialog is skipped entirely when the app reports isSpecialApp.
        if (AppHelper.getInstance().isSpecialApp())
            return;
        ImageRequest request = ImageRequest.fromUri(message.getBackgroundImage());
        // A null request ends the method here, with no dialog.
        if (request == null) return;
        // The prefetch only fills Fresco's disk cache, and the dialog is built afterwards;
        // callbacks run on the UI thread through the immediate UI executor, so creating and
        // showing the dialog here happens on the main thread.
        Fresco.getImagePipeline().prefetchToDiskCache(request, null).subscribe(new BaseDataSubscriber<Void>()
        {
            @Override
            protected void onNewResultImpl(DataSource<Void> dataSource)
            {
                //finish时(代表下载成功)，再去拿缓存显示图片
                if (dataSource.isFinished() && !isFinishing())
                {
                    // The isFinishing check above keeps a late prefetch from opening a dialog on a
                    // closing activity.
                    mDiscountDialog = new DiscountDialog(getActivity(), message);
                    mDiscountDialog.setClickListener(new DiscountDialog.DiscountClickListener()
                    {
                        @Override
                        @Instrumented
                        public void onClick(View v)
                        {
                            VdsAgent.onClick(this, v);
                            // Opens payment with REQUEST_CODE_PAY_ACTIVITY, then closes the
                            // dialog.
                            toPayActivity();
                            mDiscountDialog.dismiss();
                        }
                    });
                    mDiscountDialog.show();
                    VdsAgent.showDialog(mDiscountDialog);
                }
            }

            @Override
            protected void onFailureImpl(DataSource<Void> dataSource)
            {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }

    private void showNewerSpecialGiftDialog(MoneyMessage message, final long roomId)
    {
        // Unpacks the money message into the archive-based overload, with the room id supplied by
        // the caller.
        showNewerSpecialGiftDialog(message.getImageResource(), message.getImageMd5(), roomId, message.getGiftId(), message.getMoney());
    }

    public void toPayActivity()
    {
        // Both the discount dialog and the pay confirm dialog reach payment through this call.
        AppHelper.getInstance().getUserInfoProvider().toPay(getActivity(), REQUEST_CODE_PAY_ACTIVITY);
    }

    /**
     * The archive is cached under its MD5: for an MD5 of abc the unpacked folder is getResPath() +
     * abc and the temporary archive is getDownloadTempPath() + abc.zip. An existing folder is
     * shown at once; otherwise the archive is downloaded, its file MD5 compared with resourceMd5,
     * unzipped into the folder and deleted before the dialog opens. An empty resource does
     * nothing.
     */
    public void showNewerSpecialGiftDialog(String resource, final String resourceMd5, final long roomId, final long giftId, final float money)
    {
        if (!TextUtils.isEmpty(resource))
        {
            final String path = CachePaths.getResPath() + resourceMd5;
            // Only the folder's presence decides reuse; its contents are not checked again.
            if (FileUtils.isFileExist(path))
            {
                showNewerSpecialGiftDialog(path, roomId, giftId, money);
            } else
            {
                final String zipPath = CachePaths.getDownloadTempPath() + resourceMd5 + ".zip";
                mDownloadHelper = new DownloadHelper();
                mDownloadHelper.setDownLoadListener(new DownloadHelper.DownloadListener()
                {
                    @Override
                    public void onDownLoadSuccess(Object object)
                    {
                        File file = new File(zipPath);
                        // If the file is missing or its MD5 differs, nothing happens: no dialog is
                        // shown and the archive stays in the temp path.
                        if (file.exists())
                        {
                            boolean match = TextUtils.equals(resourceMd5, EncryptUtils.getMd5ByFile(file, true));
                            if (match)
                            {
                                try
                                {
                                    ZipUtils.unZipFile(zipPath, path, new ZipUtils.CompletionCallback()
                                    {
                                        @Override
                                        public void onFinished()
                                        {
                                            // The archive is deleted only after a finished unzip,
                                            // and the dialog is then shown from the unpacked
                                            // folder.
                                            FileUtils.deleteFileIfExist(zipPath);
                                            showNewerSpecialGiftDialog(path, roomId, giftId, money);
                                        }
                                    });
                                } catch (Throwable e)
                                {
                                    // A throw during unzip removes the partly written folder, so
                                    // the next call finds no folder and downloads again instead of
                                    // reusing a broken one.
                                    FileUtils.deleteDir(path, true);
                                }
                            }
                        }
                    }
                });
                // The download starts only after the listener is set, so the success callback is
                // in place before any result can arrive.
                mDownloadHelper.download(new DownloadTask(resource, resource, zipPath));
            }
        }
    }

    private void showNewerSpecialGiftDialog(String path, final long roomId, final long giftId, final float money)
    {
        // 页面已关闭时不显示
        if (!isFinishing())
        {
            //隐藏上一个折扣礼物弹窗
            if (mDiscountDialog != null && mDiscountDialog.isShowing())
            {
                mDiscountDialog.dismiss();
            }

            // The path given is the unpacked resource folder, not the archive.
            mNewerSpecialGiftDialog = new NewerSpecialGiftDialog(getActivity(), path, new View.OnClickListener()
            {
                @Override
                @Instrumented
                public void onClick(View v)
                {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    Intent intent = new Intent(getActivity(), NewerSpecialGiftPayActivity.class);
                    // The extras carry the room id under toId, plus the gift id and money, for the
                    // pay screen; the result returns with
                    // REQUEST_CODE_NEWER_SPECIAL_GIFT_PAY_ACTIVITY and the transition uses the
                    // roll-up animations.
                    intent.putExtra("toId", roomId);
                    intent.putExtra("giftId", giftId);
                    intent.putExtra("money", money);
                    getActivity().startActivityForResult(intent, REQUEST_CODE_NEWER_SPECIAL_GIFT_PAY_ACTIVITY);
                    getActivity().overridePendingTransition(R.anim.roll_up, R.anim.still_when_up);
                }
            });
            mNewerSpecialGiftDialog.show();
            VdsAgent.showDialog(mNewerSpecialGiftDialog);
        }
    }

    private void showNewerBindPhoneGiftDialog(final GiftMessage2 giftMessage)
    {
        // The gift must exist in the configured gift list; an unknown id shows no dialog, though
        // filterMessage still consumes the message.
        final GiftData giftData = ConfigManager.instance().getGiftDataById(giftMessage.getGiftId());
        if (giftData != null)
        {
            mNewerBindPhoneGiftDialog = new NewerBindPhoneGiftDialog(getActivity(), giftData, giftMessage.getGiftCount(), new View.OnClickListener()
            {
                @Override
                @Instrumented
                public void onClick(View v)
                {
                    a_2.onClick(v);
                    VdsAgent.onClick(this, v);
                    // Only onSuccess is overridden here, so the dialog is closed only after a
                    // successful response.
                    RequestManager.getInstance().post(ApiUrls.NEWER_BIND_PHONE_GIFT, new JsonResponseCallback()
                    {
                        @Override
                        public void onSuccess(JSONObject json)
                        {
                            JSONObject jsonObject = json.optJSONObject("data");
                            if (jsonObject != null)
                            {
                                // The data object carries the gift id under g and the count under
                                // n; a missing key reads as 0 and fails the check below, so g=12
                                // with n=0 stores nothing and shows no toast.
                                long giftId = jsonObject.optLong("g");
                                int num = jsonObject.optInt("n");
                                if (giftId > 0 && num > 0)
                                {
                                    ConfigManager.instance().setGiftCountById(giftId, num);
                                    ToastUtils.Short(R.string.live_discount_get_success);
                                    //刷新礼物列表
                                    if (mBaseActivity instanceof LiveBaseActivity)
                                        ((LiveBaseActivity) mBaseActivity).doGift();
                                }
                            }
                            // Dismissed on every successful response, including when data is
                            // absent or its values are not positive.
                            mNewerBindPhoneGiftDialog.dismiss();
                        }
                    });
                }
            });
            mNewerBindPhoneGiftDialog.show();
            VdsAgent.showDialog(mNewerBindPhoneGiftDialog);
        }
    }

    public void showToPayDialog()
    {
        // The overloads fill in defaults step by step (no listeners, the insufficient-balance
        // message, the charge label) and all end in the four-argument version.
        showToPayDialog(null);
    }

    public void showToPayDialog(View.OnClickListener payClickListener)
    {
        showToPayDialog(payClickListener, null);
    }

    public void showToPayDialog(View.OnClickListener payClickListener, View.OnClickListener cancelClickListener)
    {
        showToPayDialog(R.string.live_balance_not_sufficient_hint, payClickListener, cancelClickListener);
    }

    public void showToPayDialog(int message)
    {
        showToPayDialog(message, null, null);
    }

    public void showToPayDialog(int message, View.OnClickListener payClickListener, View.OnClickListener cancelClickListener)
    {
        showToPayDialog(message, R.string.live_charge, payClickListener, cancelClickListener);
    }

    /**
     * A positive click always opens payment through toPayActivity before the optional pay listener
     * runs; both listeners receive a null View, so they must not use their argument.
     */
    public void showToPayDialog(int message, int action, final View.OnClickListener payClickListener, final View.OnClickListener cancelClickListener)
    {
        DialogBuilder.ConfirmDialogBuilder dialogBuilder = new DialogBuilder.ConfirmDialogBuilder(R.style.SimpleDialog_Fullscreen)
        {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment)
            {
                super.onPositiveActionClicked(fragment);
                toPayActivity();
                if (payClickListener != null)
                    payClickListener.onClick(null);
            }

            @Override
            public void onNegativeActionClicked(DialogFragment fragment)
            {
                super.onNegativeActionClicked(fragment);
                if (cancelClickListener != null)
                    cancelClickListener.onClick(null);
            }
        };

        // The positive label is the configured first-charge guide when it is non-empty and the
        // user is still on first charge; otherwise it is the string for action, live_charge by
        // default.
        String firstChargeStr = ConfigManager.instance().getFirstChargeGuide();
        //首充用自定义的文案
        if (!TextUtils.isEmpty(firstChargeStr) && ConfigManager.instance().isFirstCharge())
            firstChargeStr = ConfigManager.instance().getFirstChargeGuide();
        //否则用原文案
        else
            firstChargeStr = getString(action);

        dialogBuilder.message(getString(message))
                .positiveAction(firstChargeStr)
                .negativeAction(getString(R.string.setting_cancel));

        // Shown as a dialog fragment under the tag pay_dialog.
        AppHelper.showDialogFragment(getActivity(), dialogBuilder, "pay_dialog");
    }

    public boolean isInsufficientBalance(long gold)
    {
        // Strictly less than: a balance of 100 against a cost of 100 is enough and returns false.
        // Package coins from getPackageCoin are not counted.
        return getBalance() < gold;
    }

    public long getBalance()
    {
        return AppHelper.getInstance().getUserInfoProvider().getBalance();
    }

    public long getPackageCoin()
    {
        return AppHelper.getInstance().getUserInfoProvider().getPackageCoin();
    }
}
