package qsbk.app.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import qsbk.app.core.model.User;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.feed.model.FeedItem;
import qsbk.app.feed.ui.FeedDetailActivity;
import qsbk.app.feed.ui.FeedVideoPlayActivity;
import qsbk.app.remix.AppScreens;
import standin.server.FeedEndpoints;
import standin.server.Store;

/**
 * A gift on a video post: the post's video opens the player, whose gift box sends a gift from the
 * catalogue; with too few coins the pay prompt opens and nothing is sent, with enough the author
 * gets it and the box shows what is left.
 */
public class FeedGiftJobTest extends AppScreens {

    @Test
    public void aGiftOnAVideoPostIsPaidByTheSenderAndRefusedWhenShort() throws Exception {
        long now = System.currentTimeMillis();
        Store.User author = signUp("13900000441");
        Store.User viewer = signUp("13900000442");
        FeedEndpoints.Post post = server.feeds().publish(author, "我的舞蹈视频", now);
        post.videoUrl = server.httpBase() + "/v1/upload/files/1/dance.mp4";
        signInAs(viewer);
        AppHelper.getInstance().loadConfigWithoutGift(); // as the app's start does: the gift catalogue
        runUntil(() -> ConfigManager.instance().getGiftCategories() != null && !ConfigManager.instance().getGiftCategories().isEmpty());
        FeedItem item = FeedItem.newInstance(post.id);
        item.author = new User();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedDetailActivity.class).putExtra("data", item);
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        runUntil(() -> texts(detail.getWindow().getDecorView()).contains("我的舞蹈视频"));

        // the video opens the player; its gift button the gift box
        detail.findViewById(R.id.view_video).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivityForResult().intent;
        FeedVideoPlayActivity player = Robolectric.buildActivity(FeedVideoPlayActivity.class, opened).setup().get();
        player.findViewById(R.id.feed_video_gift).performClick();
        View box = player.findViewById(R.id.gift_box);
        runUntil(() -> find(box, "Heart") != null);
        ((View) find(box, "Heart").getParent()).performClick();

        // no coins: refused, the pay prompt opens and nothing is sent
        player.findViewById(R.id.gift_send).performClick();
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(0, author.giftsReceived);

        // topped up to 25 coins (the box shows them when opened): a 10-coin gift reaches the author, 15 are left
        viewer.coin = 25;
        TextView balance = box.findViewById(R.id.tv_balance);
        player.findViewById(R.id.feed_video_gift).performClick();
        runUntil(() -> "25".equals(balance.getText().toString()));
        player.findViewById(R.id.gift_send).performClick();
        runUntil(() -> author.giftsReceived == 10);
        assertEquals(15, viewer.coin);
        runUntil(() -> "15".equals(balance.getText().toString()));
    }

}
