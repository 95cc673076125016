/*
 * Receives WeChat SDK callbacks, turns share and login responses into in-process broadcasts, then
 * closes. onCreate and onNewIntent build the IWXAPI and pass the current intent to handleIntent,
 * which calls back onReq or onResp on this activity. onResp sends "remix_share" or "remix_login"
 * through LocalBroadcastManager, so only receivers in this process get it, and then finishes.
 */
package qsbk.app.remix.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import qsbk.app.core.util.Logger;
import qsbk.app.remix.R;

public class WXEntryActivity extends FragmentActivity implements IWXAPIEventHandler {
    private static final String TAG = WXEntryActivity.class.getSimpleName();

    private IWXAPI mWechat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWechat = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_appid));
        // An exception from parsing the intent is printed and swallowed rather than crashing the
        // activity.
        try {
            mWechat.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Replaces the stored intent so a later getIntent returns this one, not the launch intent.
        setIntent(intent);
        if (mWechat == null) {
            mWechat = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_appid));
        }
        // Logged result is whether the SDK recognised and dispatched the intent.
        boolean result = mWechat.handleIntent(intent, this);
        Logger.d(TAG, "onNewIntent:" + result);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are only logged; unlike onResp, this does not finish the activity.
        Logger.d(TAG, "onReq:" + baseReq);
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Logger.d(TAG, "onResp:" + baseResp + " - " + baseResp.errCode + " - " + baseResp.errStr);
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            Intent intent = new Intent("remix_share");
            // Error codes other than OK and user-cancel leave share_result unset, so receivers
            // read null.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                intent.putExtra("share_result", "success");
            } else if (baseResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                intent.putExtra("share_result", "cancel");
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (baseResp instanceof SendAuth.Resp) {
            Intent intent = new Intent("remix_login");
            // On failure the broadcast still goes out but carries no state or code.
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                final SendAuth.Resp resp = (SendAuth.Resp) baseResp;
                intent.putExtra("state", resp.state);
                intent.putExtra("code", resp.code);
                // the auth code is a credential, so it is masked in the log
                Logger.d(TAG, "onResp:" + String.format("errCode:%s, errStr:/%s, openId:%s, transaction:%s, code:%s, state:%s, url:%s",
                        resp.errCode, resp.errStr, resp.openId, resp.transaction, "***", resp.state, resp.url));
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Runs after every response, including types that match neither branch.
        finish();
    }
}
