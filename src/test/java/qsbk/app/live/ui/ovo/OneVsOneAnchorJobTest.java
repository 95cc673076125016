package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.contrarywind.view.WheelView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.live.R;
import qsbk.app.remix.AppScreens;
import qsbk.app.remix.receiver.PushHandler;
import standin.server.AnchorPhone;
import standin.server.LiveState;
import standin.server.Store;

/**
 * The anchor's side of paid one-to-one calls, the app booted and signed in as the anchor: a push
 * opens the anchor's screen; a new account applies for the privilege from the privilege page (a
 * photo in the profile editor); without a cover it may not start; a picked cover is uploaded and the
 * anchor goes online; the price changes from the settings, answering is switched off (offline)
 * and on again; a caller (its own socket) rings and the waiting anchor takes the call, the caller's gift is debited,
 * the anchor asks a truth question both hear and the caller answers, the anchor's switch of the
 * caller's camera finds it off (no video here), and the caller hangs up.
 */
public class OneVsOneAnchorJobTest extends AppScreens {

    @Before
    public void setUp() {
        // the call's tones: a second of sound each
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void anAnchorGoesOnlineFromAPushTakesACallWithAGiftAndATruthQuestion() throws Exception {
        Store store = server.store();
        Store.User anchor = signUp("13900020101");
        anchor.headurl = ""; // no avatar: no cover to start with
        Store.User caller = signUp("13900020102");
        caller.coin = 100;
        LiveState.Ovo settings = store.live.ovo.computeIfAbsent(anchor.id, k -> new LiveState.Ovo());
        signInAs(anchor);
        ranBefore();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);

        // The push for the anchor's calls opens its screen through the splash and the main screen.
        PushHandler.processPushClicked(app(), new JSONObject().put("type", "notice")
                .put("extra", new JSONObject().put("redirect_type", "1v1").toString()).toString());
        Activity splash = openNext();
        runUntil(splash::isFinishing);
        openNext(); // the main screen, which opens the push's route
        // No gender yet: the picker first (女), then on to the anchor's screen.
        Activity gender = openNext();
        gender.findViewById(R.id.tv_gender_female).performClick();
        gender.findViewById(R.id.positive).performClick();
        runUntil(() -> "f".equals(anchor.gender));
        OneVsOneAnchorActivity screen = (OneVsOneAnchorActivity) openNext();
        TextView profit = screen.findViewById(R.id.tv_today_profit);
        runUntil(() -> profit.getText().toString().startsWith("今日赚取"));

        // A new account may not take calls yet: the privilege page names what to do, its link opens the profile editor.
        screen.findViewById(R.id.btn_start).performClick();
        openNext();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog privilege = ShadowDialog.getLatestDialog();
        TextView text = privilege.findViewById(R.id.message);
        assertEquals("在编辑资料里上传一张照片，即可开通一对一视频权限，开通后才能接单", text.getText().toString());
        ((android.text.Spanned) text.getText()).getSpans(0, text.length(), android.text.style.ClickableSpan.class)[0].onClick(text);
        Activity edit = openNext();
        // a photo added to the gallery there grants it
        for (int i = 0; i < 30 && edit.findViewById(R.id.gallery) == null; i++) {
            edit.findViewById(R.id.recycler_view).scrollBy(0, 200);
            runUntil(() -> true);
        }
        edit.findViewById(R.id.gallery).performClick();
        java.util.ArrayList<qsbk.app.feed.widget.imagepicker.ImageInfo> picked = new java.util.ArrayList<>();
        picked.add(new qsbk.app.feed.widget.imagepicker.ImageInfo(android.net.Uri.fromFile(photo(edit)).toString()));
        shadowOf(edit).receiveResult(nextStarted(), Activity.RESULT_OK, new android.content.Intent().putExtra("paths", picked));
        runUntil(() -> store.videos.gallery(anchor.id).size() == 1);
        edit.finish();
        privilege.findViewById(R.id.positive).performClick();
        // back on its screen, the anchor now holds it
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(screen);
        runUntil(OneVsOneConfig::hasPrivilege);

        // No cover: not started.
        screen.findViewById(R.id.btn_start).performClick();
        awaitToast("选择封面");
        assertFalse(settings.online);
        // A cover picked from the album; started: it is uploaded, the anchor is online and waits.
        screen.findViewById(R.id.ll_cover).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
        long photo = pickPhoto(screen).length();
        screen.findViewById(R.id.btn_start).performClick();
        runUntil(() -> settings.online && screen.findViewById(R.id.tv_dial_status).isShown());
        assertEquals(photo, server.uploads().file(Long.parseLong(settings.cover.replaceAll(".*/files/(\\d+)/.*", "$1"))).bytes.length);

        // Settings: the price from 10 to 20 a minute; answering off (offline), then on again.
        screen.findViewById(R.id.btn_setting).performClick();
        TextView price = screen.findViewById(R.id.tv_call_price);
        assertEquals("10钻/分钟", price.getText().toString());
        price.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        wheel(picker.getWindow().getDecorView()).setCurrentItem(1);
        find(picker.getWindow().getDecorView(), "确定").performClick();
        runUntil(() -> "20钻/分钟".equals(price.getText().toString()));
        assertEquals(20, settings.price);
        View answering = screen.findViewById(R.id.btn_status);
        tap(answering);
        runUntil(() -> !settings.online);
        tap(answering);
        runUntil(() -> settings.online);
        screen.onBackPressed(); // closes the settings

        // A caller rings on its own socket; the waiting anchor (its stream up) takes it at once: 20 coins the first minute.
        Store.Room room = store.room(settings.roomId);
        AnchorPhone phone = AnchorPhone.connect(server, caller, room);
        try {
            runUntil(() -> screen.mWebSocketPresenter.isConnected());
            phone.send("{\"p\":121,\"m\":{\"p\":1,\"t\":1}}");
            runUntil(() -> phone.heard(1) && room.callStatus == 3 && caller.coin == 80);

            // The caller's gift (Heart, 10) is debited as in a live room and shown on the anchor's screen.
            phone.send("{\"p\":6,\"m\":{\"g\":{\"i\":2},\"n\":1}}");
            View chat = screen.findViewById(R.id.live_ovo_aty_ctv_chat);
            runUntil(() -> texts(chat).contains(store.liveNotice(anchor))); // the room's notice, shown once the call is taken
            runUntil(() -> caller.coin == 70 && texts(chat).contains(caller.name + ": "));
            assertEquals(30, anchor.giftsReceived);

            // Truth: the anchor's game menu asks; both hear the question; the caller's answer shows.
            screen.findViewById(R.id.live_ovo_aty_iv_menu_game).performClick();
            shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_true_words).performClick();
            runUntil(() -> phone.received.stream().anyMatch(f -> f.contains("\"p\":124")));
            runUntil(() -> texts(chat).contains("真心话: 你最近一次心动是什么时候？"));
            phone.send("{\"p\":1,\"m\":{\"c\":\"去年夏天\"}}");
            runUntil(() -> texts(chat).contains(caller.name + ": 去年夏天"));

            // The caller's camera on the anchor's screen: the RTC stand-in carries no video, so the
            // caller's camera is off and the anchor is told so.
            screen.findViewById(R.id.live_ovo_aty_iv_menu_other_camera).performClick();
            awaitToast("用户已关闭摄像头");

            // The caller hangs up: ended on the anchor's side.
            phone.send("{\"p\":121,\"m\":{\"p\":2}}");
            runUntil(() -> room.callStatus == 4 && !screen.findViewById(R.id.btn_accept).isShown());
        } finally {
            phone.closeBlocking();
        }
    }

    /** A photo on the phone. */
    private static java.io.File photo(Activity screen) throws Exception {
        java.io.File photo = new java.io.File(screen.getCacheDir(), "photo.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return photo;
    }

    /** A finger's tap on view (a SwitchButton acts on the touch, not on a click). */
    private static void tap(View view) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        runUntil(() -> true);
    }

    private static WheelView wheel(View view) {
        if (view instanceof WheelView) {
            return (WheelView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WheelView found = wheel(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
