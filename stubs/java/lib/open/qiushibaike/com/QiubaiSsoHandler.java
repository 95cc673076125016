// Stand-in for the in-house open-platform SSO SDK's sign-in handler (not served by any registry).
// The provider's app is never on this host, so SSO is not supported and sign-in reports an error.
package lib.open.qiushibaike.com;

import android.app.Activity;
import android.content.Intent;

public class QiubaiSsoHandler {
    public QiubaiSsoHandler(String appId, String redirectUrl, Activity activity) {
    }

    public boolean isSupportSSO() {
        return false;
    }

    public void authorize(QiubaiAuthListener listener) {
        listener.onAuthException(new QiubaiException("Sign-in with this provider is not available"));
    }

    /** No sign-in page is ever started, so there is no result to take. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
