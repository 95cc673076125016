/*
 * Reacts to connectivity broadcasts by comparing the active network type with the last type seen,
 * and acts only when it changes. After a change to a connection whose detail type is not WiFi, it
 * shows a short toast if the network is available, the app is not in the background and stream
 * media is playing. After any change where a network is available, it refreshes the domain
 * configuration and checks gift resources for updates.
 */
package qsbk.app.remix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.growingio.android.sdk.autoburry.VdsAgent;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.GiftResDownloadManager;
import qsbk.app.core.util.ToastUtils;
import qsbk.app.core.util.NetworkMonitor;
import qsbk.app.live.util.DomainConfigManager;
import qsbk.app.remix.R;
import qsbk.app.remix.nav.AppNavigator;

public class NetworkStateReceiver extends BroadcastReceiver {
    private final static int NO_CONNECTION_TYPE = -1;
    /**
     * Static, so every instance in the process shares it. Starting at -1 means the first broadcast
     * with a connection counts as a change, while a first broadcast with no network does not.
     */
    private static int sLastType = NO_CONNECTION_TYPE;

    @Override
    public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        int networkType;
        if (networkInfo != null) {
            networkType = networkInfo.getType();
        } else {
            networkType = NO_CONNECTION_TYPE;
        }

        // Repeated broadcasts for the same type, such as staying on WiFi, do nothing.
        if (sLastType != networkType) {
            sLastType = networkType;
            String networkDetailType = NetworkMonitor.getInstance().getNetworkDetailType();
            // A null detail type skips the toast check.
            if (networkDetailType != null && !networkDetailType.equals("WiFi")) {
                if (NetworkMonitor.getInstance().isNetworkAvailable()) {
                    if (!AppHelper.getInstance().isAppRunInBackground()) {
                        if (AppNavigator.isStreamMediaPlaying()) {
                            ToastUtils.Short(R.string.netstate_mobile);
                        }
                    }
                }
            }

            // Runs for every change with an available network, WiFi included.
            if (NetworkMonitor.getInstance().isNetworkAvailable()) {
                DomainConfigManager.refreshDomain();
                GiftResDownloadManager.checkUpdate();
            }
        }
    }
}
