package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.remix.nav.AccountManager;
import qsbk.app.remix.ui.adolescent.AdolescentVideoListActivity;
import qsbk.app.remix.ui.feed.HotGridDetailActivity;
import standin.server.Store;
import standin.server.VideoEndpoints;

/** Short videos: the grids of the 动态 tab, a video's screen (like, unlike, follow the author, a gift). */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest extends VideoJobs {

    private static VideoEndpoints.Video publish(Store.User author, String content) {
        // The stored Video is returned so tests can read its likes, rewards, comments, reports and
        // deleted flag directly.
        return server.store().videos.publish(author, content, server.httpBase() + "/v/" + content + ".mp4", "", System.currentTimeMillis());
    }

    @Test
    public void theHotGridOpensAVideoToLikeUnlikeAndFollowItsAuthor() throws Exception {
        Store.User author = signUp("阿美", 0);
        VideoEndpoints.Video sunset = publish(author, "海边日落");
        publish(author, "山间小路");
        // computeIfAbsent creates the author's 1v1 entry on first use before marking it online,
        // which the later 1v1 label check relies on.
        server.store().live.ovo.computeIfAbsent(author.id, k -> new standin.server.LiveState.Ovo()).online = true;
        Store.User me = signUp("小明", 0);
        // Set before signInApp, which builds the app's user from this account.
        me.gender = "f";
        server.store().live.ovo.computeIfAbsent(me.id, k -> new standin.server.LiveState.Ovo()).privilege = 1;
        signInApp(me);

        Activity main = launch();
        tap(main.findViewById(android.R.id.tabhost), "动态");
        runUntil(() -> texts(main).contains("海边日落") && texts(main).contains("山间小路"));
        tap(main, "海边日落");
        Activity detail = next(main);
        // A tile on the hot grid opens HotGridDetailActivity.
        assertEquals(HotGridDetailActivity.class, detail.getClass());
        runUntil(() -> texts(detail).contains("阿美"));

        detail.findViewById(R.id.ll_vote).performClick();
        // A like is stored in the video's likes map under the viewer's id.
        runUntil(() -> sunset.likes.containsKey(me.id));
        // The test waits for the vote button to be clickable again before checking the selected
        // heart and clicking a second time to unlike.
        runUntil(() -> detail.findViewById(R.id.ll_vote).isClickable());
        assertTrue(detail.findViewById(R.id.iv_vote).isSelected());
        detail.findViewById(R.id.ll_vote).performClick();
        runUntil(() -> !sunset.likes.containsKey(me.id));

        tap(detail, "关注");
        runUntil(() -> server.store().follows(me.id, author.id));
        // Following is one way: the author does not follow back.
        assertFalse(server.store().follows(author.id, me.id));

        // the author takes 1v1 calls: the video's 1v1 label leads to the call
        runUntil(() -> detail.findViewById(R.id.ll_1v1video).isShown());
        later();
        detail.findViewById(R.id.ll_1v1video).performClick();
        // Only the started intent's target class is checked; that activity is not built.
        assertEquals(qsbk.app.live.ui.ovo.OneVsOneUserActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** From the launcher to the 动态 tab's hot grid, then the video's screen. */
    private static Activity watch(String content) throws Exception {
        Activity main = launch();
        tap(main.findViewById(android.R.id.tabhost), "动态");
        runUntil(() -> texts(main).contains(content));
        tap(main, content);
        Activity detail = next(main);
        // A non-empty tv_name shows the video's author data has loaded.
        runUntil(() -> detail.findViewById(R.id.tv_name) != null && ((TextView) detail.findViewById(R.id.tv_name)).length() > 0);
        return detail;
    }

    /** The comment box. */
    private static TextView box(View view) {
        // The search is depth-first in child order, testing the root first, and returns null if no
        // CommonEditText lies under view.
        if (view instanceof qsbk.app.core.widget.CommonEditText) {
            return (TextView) view;
        }
        // The instanceof test in the loop condition also guards the cast, so leaf views simply end
        // the loop.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            TextView found = box(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aGiftOnAVideoIsPaidFromTheBalanceAndAShortOneAsksToTopUp() throws Exception {
        Store.User author = signUp("阿美", 0);
        VideoEndpoints.Video sunset = publish(author, "海边日落");
        Store.User me = signUp("小明", 5);
        signInApp(me);
        Activity detail = watch("海边日落");

        detail.findViewById(R.id.ll_gift).performClick();
        // The gift panel counts as loaded once a view showing Heart exists anywhere in the window.
        runUntil(() -> find(detail.getWindow().getDecorView(), "Heart") != null);
        tap(detail, "Heart");
        detail.findViewById(R.id.gift_send).performClick();
        runUntil(() -> !dialogTexts().isEmpty());
        // Heart is not paid: a dialog appears, and coin and rewards keep their starting values (5
        // and none).
        assertEquals(5, me.coin);
        assertTrue(sunset.rewards.isEmpty());

        // The dialog is dismissed so the next taps reach the gift panel.
        ShadowDialog.getLatestDialog().dismiss();
        tap(detail, "Rose");
        detail.findViewById(R.id.gift_send).performClick();
        runUntil(() -> sunset.rewards.size() == 1);
        // Rose is paid: 5 coins become 4, one reward is stored and the author's received-gift
        // count is 1.
        assertEquals(4, me.coin);
        assertEquals(1, author.giftsReceived);
    }

    @Test
    public void commentsAreListedWrittenDeletedAndReported() throws Exception {
        Store.User me = signUp("小明", 0);
        Store.User fan = signUp("小红", 0);
        VideoEndpoints.Video cat = publish(me, "我的猫");
        // The fan's comment is seeded before the app opens, so it is the first entry in the list.
        server.store().videos.comment(cat, fan, "好可爱", 0, System.currentTimeMillis());
        signInApp(me);
        Activity detail = watch("我的猫");
        later();
        detail.findViewById(R.id.ll_comment).performClick();
        Activity comments = next(detail);
        TextView input = box(comments.getWindow().getDecorView()); // list rows hold views of the box's id too
        runUntil(() -> texts(comments).contains("好可爱"));

        // A blank comment is sent first; the later size check (the seed plus 谢谢 equals 2) shows it
        // was never stored.
        input.setText("  ");
        comments.findViewById(R.id.send).performClick();
        input.setText("谢谢");
        comments.findViewById(R.id.send).performClick();
        runUntil(() -> cat.comments.size() == 2);
        // Index 1, because new comments are appended after the seeded one.
        assertEquals("谢谢", cat.comments.get(1).content);
        runUntil(() -> texts(comments).contains("谢谢"));

        // Tapping one's own comment opens a sheet dialog whose delete button then asks for
        // confirmation.
        tap(comments, "谢谢");
        runUntil(() -> !dialogTexts().isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.sheet_bt_deleteComment).performClick();
        confirm();
        // Back to one comment: only the fan's seeded comment remains.
        runUntil(() -> cat.comments.size() == 1);

        later(); // the list lays its rows out again
        View row = find(comments.getWindow().getDecorView(), "好可爱");
        // Climbs from the text view to the nearest long-clickable ancestor, the comment's row.
        while (!row.isLongClickable()) {
            row = (View) row.getParent();
        }
        row.performLongClick();
        confirm();
        // The report lands on the one remaining comment, the fan's.
        runUntil(() -> cat.comments.get(0).reports.size() == 1);
    }

    @Test
    public void aVideoIsSharedReportedAndItsAuthorDeletesIt() throws Exception {
        Store.User author = signUp("阿美", 0);
        VideoEndpoints.Video sunset = publish(author, "海边日落");
        Store.User me = signUp("小明", 0);
        VideoEndpoints.Video mine = publish(me, "我的早餐");
        signInApp(me);
        Activity detail = watch("海边日落");
        later();
        detail.findViewById(R.id.iv_share).performClick();
        Activity share = next(detail);
        runUntil(() -> texts(share).contains("微信好友"));
        // A 200,000-byte file is written at the local path the app derives from the video URL, so
        // 保存到相册 finds a file to copy.
        java.io.File played = new java.io.File(qsbk.app.live.util.MediaFileUtils.getLocalVideoFilePath(sunset.videoUrl));
        played.getParentFile().mkdirs();
        java.nio.file.Files.write(played.toPath(), new byte[200_000]);
        tap(share, "保存到相册");
        runUntil(() -> ShadowToast.getLatestToast() != null && texts(ShadowToast.getLatestToast().getView()).contains("已保存到相册"));
        later();
        // After saving, no dialog may remain; the message shows the dialog texts if one does.
        assertTrue(dialogTexts().toString(), dialogTexts().isEmpty());
        tap(share, "微信好友");
        // No WeChat is installed in the test environment, so sharing to it shows the not-installed
        // string.
        runUntil(() -> texts(share).contains(share.getString(R.string.login_wechat_not_installed)));
        tap(share, "举报");
        confirm();
        runUntil(() -> sunset.reports.size() == 1);
        // Each report is an array whose first element is the reporter's id.
        assertEquals(me.id, sunset.reports.get(0)[0]);

        // On the viewer's own video, the share screen also offers 删除作品.
        Activity own = watch("我的早餐");
        later();
        own.findViewById(R.id.iv_share).performClick();
        Activity ownShare = next(own);
        runUntil(() -> texts(ownShare).contains("删除作品"));
        tap(ownShare, "删除作品");
        confirm();
        runUntil(() -> mine.deleted);
        // Only the viewer's own video is flagged deleted; the other author's video is untouched.
        assertFalse(sunset.deleted);

        // A picture alone (a live room's screenshot, its dialog's QQ) goes straight to QQ, absent here.
        java.io.File shot = new java.io.File(own.getCacheDir(), "shot.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(shot)) {
            // Writes a small 8×8 PNG for the share call below.
            android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // shareImage is called directly with the picture's path rather than through a screen.
        qsbk.app.core.util.AppHelper.getInstance().getUserInfoProvider().shareImage(own, shot.getPath(), 2, null);
        Activity picture = next(own);
        // The share screen finishes by itself and leaves a 分享失败 toast.
        runUntil(() -> picture.isFinishing());
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("分享失败"));
    }

    @Test
    public void inAdolescentModeTheAppOpensOnTheVideoList() throws Exception {
        publish(signUp("阿美", 0), "海边日落");
        signInApp(signUp("小明", 0));
        // Set after sign-in and before launch, so the launcher ends on AdolescentVideoListActivity
        // instead of the main screen.
        AccountManager.getInstance().setAdolescentMode(true);
        Activity list = launch();
        assertEquals(AdolescentVideoListActivity.class, list.getClass());
        see(list, () -> texts(list).contains("海边日落"));
        tap(list, "海边日落");
        Activity detail = next(list);
        // A tap from this list opens the same detail screen as the hot grid.
        assertEquals(HotGridDetailActivity.class, detail.getClass());
    }
}
