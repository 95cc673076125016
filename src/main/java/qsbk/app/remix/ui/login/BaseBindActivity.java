/*
 * Links a third-party account for subclasses. Each toBind method starts one provider's
 * authorization. That provider's callback fills the shared protected fields and then calls the
 * subclass's requestBind with the matching BIND_ACCOUNT code. WeChat sends its authorization code
 * through a local broadcast received here, and getWXToken exchanges it over HTTP for an access
 * token. QQ, Weibo and the Qiubai SSO report back through onActivityResult, which forwards the
 * result to whichever of their handlers has been created. Several failure paths hide the saving
 * dialog and show a snackbar or toast.
 */
package qsbk.app.remix.ui.login;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;

import lib.open.qiushibaike.com.QiubaiAuthListener;
import lib.open.qiushibaike.com.QiubaiException;
import lib.open.qiushibaike.com.QiubaiRequestTask;
import lib.open.qiushibaike.com.QiubaiSsoHandler;
import lib.open.qiushibaike.com.QiubaiUserApi;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import qsbk.app.core.net.okhttp.OkHttpNetwork;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.Logger;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.remix.R;
import qsbk.app.remix.receiver.PushHandler;
import qsbk.app.remix.ui.share.WbAuthHelper;
import qsbk.app.remix.ui.share.WeiboTokenStore;

public abstract class BaseBindActivity extends BaseActivity {
	
	private static final String TAG = BaseBindActivity.class.getSimpleName();
	
	/**
	 * These codes are passed to requestBind. The FLAG values carry the same numbers and are
	 * matched against BindOption.resultCode in doBind.
	 */
	public static final int BIND_ACCOUNT_MOBILE = 0;
	public static final int BIND_ACCOUNT_WECHAT = 1;
	public static final int BIND_ACCOUNT_SINA = 2;
	public static final int BIND_ACCOUNT_QQ = 3;
	public static final int BIND_ACCOUNT_QSBK = 4;
	
	public static final int FLAG_MOBILE = 0;
	public static final int FLAG_WECHAT = 1;
	public static final int FLAG_SINA = 2;
	public static final int FLAG_QQ = 3;
	public static final int FLAG_QSBK = 4;

	/**
	 * The format arguments are, in order, the app id, the app secret and the authorization code.
	 */
	private static final String WX_ACCESS_TOKEN = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%1$s&secret=%2$s&code=%3$s&grant_type=authorization_code";
	/**
	 * Also the local broadcast action that onCreate registers mWechatReceiver for. toBindWechat
	 * sends the same string as the request state.
	 */
	public static final String WX_STATE = "remix_login";
	
	private IWXAPI mWechat;
	private SsoHandler mSinaSsoHandler;
	private Tencent mTencent;
	private QiubaiSsoHandler mQiubai;

	/**
	 * Authorization results shared by all providers. Each success callback overwrites the fields
	 * it knows before calling requestBind, and any field a provider does not set keeps its earlier
	 * value.
	 */
	protected long expires;
	protected String token;
	protected String openid;
	protected String icon;
	protected String sns;
	protected String type;
	protected String nickname;
	protected String gender;

    protected BroadcastReceiver mWechatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VdsAgent.onBroadcastReceiver(this, context, intent);
            String state = intent.getStringExtra("state");
            String code = intent.getStringExtra("code");
            // The token exchange starts only when both extras are present.
            if (state != null && code != null) {
                getWXToken(state, code);
            }
        }
    };
	
	/**
	 * Describes one bind choice; doBind uses resultCode to pick the provider.
	 */
	protected static class BindOption {
		public final int iconResId;
		public final String title;
		public final int resultCode;
		
		public BindOption(int iconResId, String title, int resultCode) {
			this.iconResId = iconResId;
			this.title = title;
			this.resultCode = resultCode;
		}
	}

	protected abstract void requestBind(int type);
	
	/**
	 * Only WeChat, QQ and Sina are dispatched here. Any other code, including mobile and QSBK,
	 * does nothing.
	 */
	protected void doBind(BindOption option) {
		switch(option.resultCode){
		case FLAG_WECHAT:
			toBindWechat();
			break;
		case FLAG_QQ:
			toBindQQ();
			break;
		case FLAG_SINA:
			toBindSina();
			break;
		}
	}

	@Override
	protected void initData() {

	}
	
	/**
	 * Fetches the Qiubai profile for an authorized token. On code 0 it fills the fields with sns
	 * qb and type 4, adds nickname and icon from the JSON, and calls requestBind. Any other code
	 * shows a toast with the second element of the pair.
	 */
	@SuppressLint("StaticFieldLeak")
	public void getQiubaiUserInfo(final String access_token, final String open_id, final long expire_in) {
		new QiubaiRequestTask() {
			@Override
			public String getJSONResp() throws IOException {
				return new QiubaiUserApi().getUserInfo(access_token, open_id);
			}
			
			@Override
			protected void onPostExecute(Pair<Integer, String> resp) {
				if(resp.first == 0) {
					JSONObject jUserInfo = getJSONObj();
					BaseBindActivity.this.openid = open_id;
					BaseBindActivity.this.token = access_token;
					BaseBindActivity.this.expires = expire_in;
					BaseBindActivity.this.sns = "qb";
					BaseBindActivity.this.type = "4";
					BaseBindActivity.this.nickname = jUserInfo.optString("nick");
					BaseBindActivity.this.icon = jUserInfo.optString("icon");
					hideSavingDialog();
					requestBind(BIND_ACCOUNT_QSBK);
				}else {
					ToastUtils.Short(getString(R.string.login_qiubai_request_user_info_error, resp.second));
					hideSavingDialog();
				}
			}
		}.run();
	}
	
	/**
	 * Exchanges the authorization code for an access token with a GET request. OkHttp runs enqueue
	 * callbacks on a background thread, so both outcomes go through postDelayed before the fields
	 * or UI are touched.
	 */
	protected void getWXToken(String wxState, String code) {
        String url = String.format(WX_ACCESS_TOKEN, getString(R.string.wechat_appid), getString(R.string.wechat_appsecret), code);
        try {
            Request.Builder builder = new Request.Builder().url(url).get();
            OkHttpNetwork.getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    String msg = e.getMessage();
                    Logger.d(TAG, "live activity access onFailure:" + msg);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showSnackbar(getResources().getString(R.string.login_authorize_wechat_fail));
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    int code = response.code();
                    Logger.d(TAG, "live activity access response code:" + code);
                    String body = null;
                    try {
                        // If the body read fails, result stays null. The JSON parse below then
                        // throws, and the catch shows the failure snackbar.
                        body = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    final String result = body;
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject json = new JSONObject(result);
                                // getString and getLong throw when a key is missing, so
                                // requestBind runs only when access_token, openid and expires_in
                                // are all present.
                                BaseBindActivity.this.token = json.getString("access_token");
                                BaseBindActivity.this.openid = json.getString("openid");
                                BaseBindActivity.this.expires = json.getLong("expires_in");
                                BaseBindActivity.this.sns = "wx";
                                BaseBindActivity.this.type = "3";
                                requestBind(BIND_ACCOUNT_WECHAT);
                            } catch (Throwable throwable) {
                                throwable.printStackTrace();
                                showSnackbar(getResources().getString(R.string.login_authorize_wechat_fail));
                            }
                        }
                    });
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Each provider handler receives the result only after its bind has been started; the QQ
		// listener also stops receiving once it has been cleared.
		if(mQiubai != null) {
			mQiubai.onActivityResult(requestCode, resultCode, data);
		}

		if (mQQLoginListener != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener);
		}

		if (mSinaSsoHandler != null) {
			mSinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so WeChat codes are received only while this
		// activity exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(mWechatReceiver, new IntentFilter(WX_STATE));
	}

	@Override
	public void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mWechatReceiver);
		super.onDestroy();
	}

	protected void statLoginOptionEvent(String option) {
		AppHelper.getInstance().getUserInfoProvider().getStatService().onEvent("loginSelectWays", "loginOption", option);
	}
	
	private IUiListener mQQLoginListener;
	protected void toBindQQ() {
		// Reassigned on every call. onError and onCancel set it to null, which stops
		// onActivityResult forwarding QQ results; onComplete keeps it.
		mQQLoginListener = new IUiListener() {
			@Override
			public void onComplete(Object response) {
				try {
					JSONObject qqLoginResult = (JSONObject)response;
					Logger.d("QQ", "login complete");
					// A response without these keys throws, and the exception message is added to
					// the snackbar text.
					openid = qqLoginResult.getString("openid");
					token = qqLoginResult.getString("access_token");
					expires = qqLoginResult.getLong("expires_in");
					sns = "qq";
					type = "1";
					requestBind(BIND_ACCOUNT_QQ);
				} catch (Exception e) {
					Logger.d("QQ", e.getMessage());
					showSnackbar(getResources().getString(R.string.login_authorize_qq_fail) + ": " + e.getMessage());
				}
				
			}

			@Override
			public void onError(UiError e) {
				hideSavingDialog();
				showSnackbar(getResources().getString(R.string.login_authorize_qq_fail));
				mQQLoginListener = null;
			}

			@Override
			public void onCancel() {
				hideSavingDialog();
				showSnackbar(getResources().getString(R.string.login_user_cancel_authorize_qq));
				mQQLoginListener = null;
			}
		};
		
		mTencent = Tencent.createInstance(getString(R.string.qq_appid), this);
		mTencent.login(this, "all" , mQQLoginListener);
		statLoginOptionEvent("qq");
	}
	
	/**
	 * Maps a Weibo authorization to sns wb and type 2, and takes the nickname from the userName
	 * entry of the token bundle.
	 */
	class SinaAuthListener implements WbAuthListener {

		@Override
		public void cancel() {
			hideSavingDialog();
			showSnackbar(getResources().getString(R.string.login_user_cancel_authorize_weibo));
		}

		@Override
		public void onFailure(WbConnectErrorMessage e) {
			hideSavingDialog();
			showSnackbar(getResources().getString(R.string.login_authorize_weibo_fail));
		}

		@Override
		public void onSuccess(Oauth2AccessToken result) {
			Oauth2AccessToken token = result;
			// Only a valid session is saved to WeiboTokenStore, but the fields are filled and
			// requestBind runs in both cases.
			if(token.isSessionValid()) {
				WeiboTokenStore.writeAccessToken(getActivity(), token);
			}
			BaseBindActivity.this.token = token.getToken();
			BaseBindActivity.this.openid = token.getUid();
			try {
				// If this read throws, expires keeps its previous value.
				BaseBindActivity.this.expires = token.getExpiresTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
			BaseBindActivity.this.nickname = token.getBundle().getString("userName");
			BaseBindActivity.this.sns = "wb";
			BaseBindActivity.this.type = "2";
			requestBind(BIND_ACCOUNT_SINA);
		}


	}
	protected void toBindSina() {
		// Installs the SDK with the app's auth info and then starts authorization. The handler is
		// kept so onActivityResult can pass it the result.
		WbSdk.install(getApplicationContext(), WbAuthHelper.getWbAuthInfo(getApplicationContext()));
		mSinaSsoHandler = new SsoHandler(this);
		mSinaSsoHandler.authorize(new SinaAuthListener());
		statLoginOptionEvent("wb");
	}
	
	protected void toBindWechat() {
		// Registers the app id on every call. If WeChat is not installed, the dialog is hidden and
		// no request is sent. The code is expected to come back through the WX_STATE broadcast.
		mWechat = WXAPIFactory.createWXAPI(BaseBindActivity.this, getString(R.string.wechat_appid));
		mWechat.registerApp(getString(R.string.wechat_appid));
		if(!mWechat.isWXAppInstalled()) {
            hideSavingDialog();
            showSnackbar(getResources().getString(R.string.login_wechat_not_installed));
            return;
        }
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "remix_login";
		mWechat.sendReq(req);
		statLoginOptionEvent("wx");
	}

	protected void toPushUserBind() {
		PushHandler.toBindPush(true);
	}

	protected void toBindQiubai() {
		// Kept in mQiubai so that onActivityResult can hand it the result. When SSO is
		// unsupported, a toast is shown and the dialog hidden. The option event is logged in both
		// cases.
		mQiubai = new QiubaiSsoHandler(getString(R.string.qiubai_appid), "https://open.provider.example/sdk/default.html", this);
		if(mQiubai.isSupportSSO()) {
			mQiubai.authorize(new QiubaiAuthListener() {
				@Override
				public void onAuthException(QiubaiException e) {
					hideSavingDialog();
					ToastUtils.Short(e.getMsg());
				}
				
				@Override
				public void onCancel() {
					hideSavingDialog();
					ToastUtils.Short(R.string.login_user_cancel_authorize_qiubai);
				}
				
				@Override
				public void onComplete(JSONObject jResponse) {
					Logger.d("Qiubai Auth success");
					// optString and optLong turn missing keys into empty strings or 0 rather than
					// throwing.
					getQiubaiUserInfo(jResponse.optString("access_token"), jResponse.optString("open_id"), jResponse.optLong("expire_in"));
				}
			});
		}else {
			ToastUtils.Short(R.string.login_qiubai_not_installed_or_not_support);
			hideSavingDialog();
		}

		statLoginOptionEvent("qb");
	}
	
}
