/*
 * Boots the app under Robolectric, starts one screen picked by system properties, lets the main
 * looper run for a few seconds while starting every screen the app asks for, then prints the front
 * screen's visible texts and saves a picture of it. Server settings, when given, are written
 * before anything is started, so the first requests already go to that server. The `started` list
 * is the shared state: `launch` appends each built screen, and `front` reads it back newest first
 * to find the screen on top.
 */
package qsbk.app.remix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;

import com.ralnevan.insight.InsightCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.request.ApiUrls;

/**
 * The host's start command (see the README, "Start the app"): boots the app under Robolectric from
 * its manifest, starts the launcher activity, or -Dhost.intent (a link "scheme://...", an ARouter
 * path "/path?key=value", or a component "package/class" or class name), lets the main looper run
 * (each screen the app starts is started in turn), then prints the visible texts of the screen in
 * front and saves a PNG of it to target/app-host.png. -Dhost.server=http://<loopback>:<port> first points
 * the app's hosts and its crash collector at the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * Each counted second idles one second of looper time and also sleeps one real second, so the
     * default of 5 runs about five seconds of both.
     */
    private static final int SECONDS = Integer.getInteger("host.seconds", 5);

    /**
     * Controllers in the order their screens were started; `front` walks it from the end.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[host] application " + app.getClass().getName());
        // Opt-in only; the provider is added before any screen starts, so code that asks for that
        // cipher finds it.
        if (Boolean.getBoolean("host.cipher")) {
            // Android's own cipher provider (AES/CBC/PKCS7Padding, real-name verification): BouncyCastle, on the class path with Robolectric
            java.security.Security.addProvider(new org.bouncycastle.jce.provider.BouncyCastleProvider());
        }
        String server = System.getProperty("host.server", "");
        // An empty value leaves the app's own hosts untouched.
        if (!server.isEmpty()) {
            // What a tester sets on a phone: the network settings' hosts and the crash collector.
            ApiUrls.setApiDomain(server);
            ApiUrls.setLiveDomain(server);
            ApiUrls.setPayDomain(server);
            ApiUrls.setStaticDomain(server);
            // Every extension host key is pointed at the same server as the main hosts.
            for (String key : ApiUrls.getExtensionDomain().keySet()) {
                ApiUrls.setExtensionDomainCache(key, server);
            }
            // `commit` writes synchronously, so the upload address is stored before the first
            // screen starts.
            app.getSharedPreferences(InsightCore.PREFS_NAME, 0).edit()
                    .putString(InsightCore.KEY_CRASH_UPLOAD_URL, server + "/apm/collect/crash/").commit();
        }
        String spec = System.getProperty("host.intent", "");
        // A leading slash marks an ARouter path; the screen it asks for is only recorded, and the
        // loop below starts it.
        if (spec.startsWith("/")) {
            ARouter.getInstance().build(Uri.parse(spec)).navigation(app);
        } else {
            launch(startIntent(app, spec));
        }
        for (int second = 0; second < SECONDS; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(1000); // the server's replies come in real time
            Intent next;
            // Draining here also picks up screens that a just-launched screen asks for, since each
            // launch is followed by an idle.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                launch(next);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        Activity front = front();
        assertNotNull("no screen is open", front);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may belong to an earlier screen or be dismissed, so it counts only
        // while showing.
        View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
        System.out.println("[host] screen " + front.getClass().getName());
        List<String> texts = new ArrayList<>();
        collectTexts(front.getWindow().getDecorView(), texts);
        if (dialogView != null) {
            texts.add("[dialog]");
            collectTexts(dialogView, texts);
        }
        for (String text : texts) {
            System.out.println("[host]   " + text);
        }
        // A relative path, resolved against the working directory.
        File png = new File("target/app-host.png");
        save(front.getWindow().getDecorView(), dialogView, png);
        System.out.println("[host] picture " + png.getAbsolutePath());
    }

    /**
     * Turns the spec into an explicit intent: empty means the first launcher activity the manifest
     * declares, "://" means a link resolved within the app's package, "pkg/class" is unflattened
     * (a class starting with "." is prefixed by pkg), and anything else is a class in the app's
     * own package.
     */
    private static Intent startIntent(Application app, String spec) {
        if (spec.isEmpty()) {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
            if (found.isEmpty()) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            return launcher.setClassName(app, found.get(0).activityInfo.name);
        }
        if (spec.contains("://")) {
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(spec)).setPackage(app.getPackageName());
            ResolveInfo found = app.getPackageManager().resolveActivity(view, 0);
            if (found == null) {
                throw new IllegalStateException("no activity of the app opens " + spec);
            }
            return view.setClassName(app, found.activityInfo.name);
        }
        // A malformed "pkg/class" gives a null component, which `launch` reports and skips.
        ComponentName component = spec.contains("/") ? ComponentName.unflattenFromString(spec) : new ComponentName(app, spec);
        return new Intent().setComponent(component);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        if (component == null) {
            System.out.println("[host] not started (no component): " + intent);
            return;
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        System.out.println("[host] start " + type.getName() + (intent.getData() != null ? " " + intent.getData() : ""));
        started.add(Robolectric.buildActivity(type, intent).setup());
    }

    /**
     * Newest first; skips screens that are finishing or destroyed, and returns null when none is
     * left.
     */
    private Activity front() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Pre-order walk; a hidden view hides its whole subtree, because `isShown` also checks every
     * ancestor.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (!TextUtils.isEmpty(text)) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void save(View screen, View dialog, File file) throws Exception {
        // `Bitmap.createBitmap` rejects a zero size, so an unlaid-out screen still gives a 1×1
        // picture.
        int width = Math.max(screen.getWidth(), 1);
        int height = Math.max(screen.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        if (dialog != null && dialog.getWidth() > 0) {
            // A translucent black dim under the dialog, then the dialog centred: a 900×600 dialog
            // on a 1080×1920 screen is drawn at (90, 660); `save`/`restore` undo that offset.
            canvas.drawColor(0x99000000);
            canvas.save();
            canvas.translate((width - dialog.getWidth()) / 2f, (height - dialog.getHeight()) / 2f);
            dialog.draw(canvas);
            canvas.restore();
        }
        // Creates `target` first if it does not exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
