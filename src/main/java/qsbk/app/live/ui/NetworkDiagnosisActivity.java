/*
 * Measures, off the UI thread, how long a stream URL's host takes to resolve and how long each
 * resolved address takes to accept a TCP connection, and prints each result as a line in a text
 * view. initData reads the "url" extra and starts one worker thread that runs diagnose. diagnose
 * hands every line to post, so the view is appended to only through mHandler and not from the
 * worker. onDestroy interrupts the worker, which stops before it tries the next address.
 */
package qsbk.app.live.ui;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.TextView;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.live.R;

/**
 * Network diagnosis for a room's stream ("url"): how long its host takes to resolve, and to take
 * a connection on each of its addresses. Opened by the comment "@@ping".
 */
public class NetworkDiagnosisActivity extends BaseActivity {
    /**
     * Connect timeout per address in milliseconds, so one unreachable address holds up the loop
     * for about five seconds at most.
     */
    private static final int CONNECT_TIMEOUT = 5000;

    private TextView mResult;
    private Thread mDiagnosis;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_network_diagnosis;
    }

    @Override
    protected void initView() {
        setUp();
        setTitle(R.string.network_diagnosis_title);
        mResult = findViewById(R.id.tv_result);
    }

    @Override
    protected void initData() {
        // The URL is printed first even when it is empty; append drops a null, so a missing extra
        // prints nothing and no diagnosis starts.
        final String url = getIntent().getStringExtra("url");
        append(url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        append(getString(R.string.network_diagnosis_running));
        mDiagnosis = new Thread(new Runnable() {
            @Override
            public void run() {
                diagnose(Uri.parse(url));
            }
        }, "network-diagnosis");
        mDiagnosis.start();
    }

    private void diagnose(Uri uri) {
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            post("no host");
            return;
        }
        int port = uri.getPort() > 0 ? uri.getPort() : defaultPort(uri.getScheme());
        long start = SystemClock.elapsedRealtime();
        InetAddress[] addresses;
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (Exception e) {
            post("dns " + host + ": " + e);
            return;
        }
        // The time counted here covers only the getAllByName call, so it measures name resolution
        // alone.
        post("dns " + host + ": " + (SystemClock.elapsedRealtime() - start) + " ms");
        // Each address is tried in turn; a failure is printed and the loop goes on to the next
        // address.
        for (InetAddress address : addresses) {
            // Checked once per address, so an interrupt from onDestroy ends the run between
            // connections, not during one.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            start = SystemClock.elapsedRealtime();
            // try-with-resources closes the socket whether connect succeeds or throws.
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT);
                post("connect " + address.getHostAddress() + ":" + port + ": " + (SystemClock.elapsedRealtime() - start) + " ms");
            } catch (Exception e) {
                post("connect " + address.getHostAddress() + ":" + port + ": " + e);
            }
        }
    }

    /**
     * Any scheme other than rtmp or https, including a null scheme, falls back to port 80.
     */
    private static int defaultPort(String scheme) {
        if ("rtmp".equalsIgnoreCase(scheme)) {
            return 1935;
        }
        return "https".equalsIgnoreCase(scheme) ? 443 : 80;
    }

    private void post(final String line) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                append(line);
            }
        });
    }

    private void append(String line) {
        if (mResult != null && line != null) {
            mResult.append(line + "\n");
        }
    }

    @Override
    protected void onDestroy() {
        if (mDiagnosis != null) {
            mDiagnosis.interrupt();
        }
        super.onDestroy();
    }
}
