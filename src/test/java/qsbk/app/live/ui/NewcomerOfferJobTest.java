package qsbk.app.live.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.liulishuo.okdownload.OkDownloadProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.live.R;
import qsbk.app.live.ui.pay.NewerSpecialGiftPayActivity;
import qsbk.app.live.widget.CustomButtonView;
import qsbk.app.live.widget.NewerSpecialGiftDialog;
import qsbk.app.remix.VideoJobs;
import standin.server.Store;

/**
 * The newcomer offer in a viewer's room: a viewer who has never recharged gets the offer's room
 * button; its art downloaded, the offer shows, and tapped it opens the offer's payment screen,
 * where Alipay ends unpaid and WeChat is not there, each saying so.
 */
public class NewcomerOfferJobTest extends VideoJobs {

    @Test
    public void theNewcomerOfferFromARoomEndsUnpaidWithEitherPayWay() throws Exception {
        Store.User anchor = signUp("主播", 0);
        Store.User viewer = signUp("小明", 0);
        Store.Room room = onAir(anchor);
        signInApp(viewer);
        // the phone: the manifest's downloader provider installed at the app's start, and free storage (Robolectric has neither)
        Robolectric.setupContentProvider(OkDownloadProvider.class, "qsbk.app.remix.com.liulishuo.okdownload");
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        LivePullActivity activity = LiveRoomChatJobTest.enter(room, anchor).get();

        runUntil(() -> offer(activity.getWindow().getDecorView()) != null);
        offer(activity.getWindow().getDecorView()).performClick();
        // its art (the frames' zip) downloaded and unpacked, the offer shows
        runUntil(() -> ShadowDialog.getLatestDialog() instanceof NewerSpecialGiftDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.animation_view).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(NewerSpecialGiftPayActivity.class.getName(), opened.getComponent().getClassName());
        Activity pay = Robolectric.buildActivity(NewerSpecialGiftPayActivity.class, opened).setup().get();

        pay.findViewById(R.id.pay_ali).performClick();
        runUntil(() -> toasted(pay.getString(R.string.pay_not_paid)));
        pay.findViewById(R.id.pay_wechat).performClick();
        runUntil(() -> toasted(pay.getString(R.string.pay_wechat_unavailable)));
        assertFalse(pay.isFinishing());
        assertFalse(viewer.recharged);
    }

    /** The room's newcomer-offer button. */
    private static View offer(View view) {
        if (view instanceof CustomButtonView && ((CustomButtonView) view).getBundle() != null
                && "gift_pay".equals(((CustomButtonView) view).getBundle().tabtype)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = offer(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static boolean toasted(String text) {
        Toast toast = ShadowToast.getLatestToast();
        return toast != null && (text.equals(ShadowToast.getTextOfLatestToast()) || texts(toast.getView()).contains(text));
    }
}
