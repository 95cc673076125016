// Stand-in for the in-house open-platform SSO SDK's sign-in callback (not served by any registry).
package lib.open.qiushibaike.com;

import org.json.JSONObject;

public interface QiubaiAuthListener {
    void onComplete(JSONObject response);

    void onAuthException(QiubaiException e);

    void onCancel();
}
