// Stand-in for the in-house open-platform SDK's request task (not served by any registry): runs
// getJSONResp() off the main thread and hands (0, body) or (-1, error message) to onPostExecute
// on the main thread; getJSONObj() then gives the parsed body.
package lib.open.qiushibaike.com;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import org.json.JSONObject;

public abstract class QiubaiRequestTask {
    private JSONObject mJSONObj;

    public abstract String getJSONResp() throws java.io.IOException;

    protected void onPostExecute(Pair<Integer, String> result) {
    }

    protected JSONObject getJSONObj() {
        return mJSONObj;
    }

    public void run() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Pair<Integer, String> result;
                try {
                    String body = getJSONResp();
                    mJSONObj = new JSONObject(body);
                    result = new Pair<>(0, body);
                } catch (Exception e) {
                    result = new Pair<>(-1, String.valueOf(e.getMessage()));
                }
                final Pair<Integer, String> r = result;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(r);
                    }
                });
            }
        }, "QiubaiRequestTask").start();
    }
}
