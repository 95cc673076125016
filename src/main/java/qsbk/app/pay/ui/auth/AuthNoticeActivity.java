/*
 * Loads the page named by the "url" extra into a WebView and titles the screen from the "title"
 * extra, falling back to auth_title when that is empty. The action button starts AuthCardActivity
 * for a result. Only a RESULT_OK reply closes this notice with RESULT_OK of its own. The window is
 * made transparent and swipe-dismissable in onCreate.
 */
package qsbk.app.pay.ui.auth;

import qsbk.app.core.request.ApiUrls;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.r0adkll.slidr.Slidr;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.util.AppHelper;
import qsbk.app.pay.R;

/**
 * Real-name verification notice (user.code 1 or 4): shows the page at the "url" extra under the
 * "title" extra; the action goes on to the ID-card verification, whose success is this screen's
 * result.
 */
public class AuthNoticeActivity extends BaseActivity {
    private static final int REQUEST_CODE_AUTH_CARD = 1;
    private WebView wvNotice;

    @Override
    protected int getLayoutId() {
        return R.layout.pay_auth_notice_activity;
    }

    @Override
    protected void initView() {
        setUp();
        String title = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.auth_title) : title);
        wvNotice = $(R.id.wv_notice);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        wvNotice.setWebViewClient(new WebViewClient());
        $(R.id.tv_action).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card screen is opened for a result so that a passed card check can close
                // this notice as well.
                startActivityForResult(new Intent(AuthNoticeActivity.this, AuthCardActivity.class), REQUEST_CODE_AUTH_CARD);
            }
        });
    }

    @Override
    protected void initData() {
        String url = getIntent().getStringExtra("url");
        // A missing or empty url leaves the WebView blank. Otherwise the value is passed through
        // ApiUrls.resolve before loading.
        if (!TextUtils.isEmpty(url)) {
            wvNotice.loadUrl(ApiUrls.resolve(url));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as a cancelled card check, leaves the notice open for another
        // try.
        if (requestCode == REQUEST_CODE_AUTH_CARD && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Slidr lets the user swipe the screen away from the edge. The transparent background set
        // just before lets the screen underneath show while sliding.
        Slidr.attach(this, AppHelper.getEdgeSlidrConfig());
    }
}
