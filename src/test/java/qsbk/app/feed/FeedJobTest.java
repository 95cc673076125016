/*
 * Runs the feed screens against the test server exposed by the base class. Each test signs up
 * users with distinct phone numbers and publishes posts, setting choice to place a post in the
 * featured list. It then signs in, builds the activity or fragment with Robolectric, and waits
 * with runUntil for the expected text or server state. The helpers work together: ofAuthor reads
 * the shown tab's loaded items for one author, detailOf opens a post's detail screen, and
 * filterOption reaches the gender popup's views by reflection. Assertions check the screen and the
 * server's objects alike: comments, likers, follows and the list of all posts.
 */
package qsbk.app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import qsbk.app.JobSetup;
import qsbk.app.core.model.User;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.feed.model.FeedItem;
import qsbk.app.feed.model.Topic;
import qsbk.app.feed.ui.FeedDetailActivity;
import qsbk.app.feed.ui.topic.TopicDetailActivity;
import qsbk.app.feed.ui.list.FeedBaseListFragment;
import qsbk.app.feed.ui.list.FeedFragment;
import qsbk.app.live.util.PopupWindowHelper;
import qsbk.app.remix.ui.MainActivity;
import standin.server.FeedEndpoints;
import standin.server.Store;

/**
 * The feed job: the feed tabs open on the featured list (FEED_LIST, cate jingxuan) from the
 * stand-in server; tapping a post opens its detail (FeedDetailActivity) with its comments, where
 * an empty comment is refused on the spot and a written one reaches the server and the list.
 */
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class FeedJobTest extends JobSetup {
    @Test
    public void browsesTheFeaturedListAndOpensAPostWithItsComments() throws Exception {
        long now = System.currentTimeMillis();
        Store store = server.store();
        Store.User author = signUp("13900000401");
        Store.User commenter = signUp("13900000402");
        Store.User viewer = signUp("13900000403");
        FeedEndpoints.Feeds feeds = server.feeds();
        // Setting choice after publish places this post in the featured list. The post published
        // next stays unmarked, so it must not appear.
        FeedEndpoints.Post featured = feeds.publish(author, "海边的日落", now);
        featured.choice = true;
        feeds.publish(author, "普通的一天", now);
        // One comment up front, which is why the count below reads "1".
        feeds.comment(featured, commenter, "拍得真好", now);
        signIn(viewer);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment synchronously, so its views exist before the wait
        // starts.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new FeedFragment()).commitNow();
        runUntil(() -> texts(host.getWindow().getDecorView()).contains("海边的日落"));
        // the featured tab only
        assertFalse(texts(host.getWindow().getDecorView()).contains("普通的一天"));

        // tap the post
        View content = find(host.getWindow().getDecorView(), "海边的日落");
        ((View) content.getParent()).performClick();
        // The tap starts the detail for a result, and the host's shadow records that start.
        Intent opened = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(FeedDetailActivity.class.getName(), opened.getComponent().getClassName());

        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, opened).setup().get();
        runUntil(() -> texts(detail.getWindow().getDecorView()).contains("拍得真好"));
        TextView count = detail.findViewById(R.id.comment_count);
        assertEquals(detail.getString(R.string.feed_detail_comment_title, "1"), count.getText().toString());

        // an empty comment is refused here and sends nothing
        TextView input = detail.findViewById(R.id.et_comment);
        // Whitespace only, which counts as empty.
        input.setText("   ");
        detail.findViewById(R.id.tv_send).performClick();
        // Checked at once without runUntil, since the refusal happens on the spot.
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains(detail.getString(R.string.comment_error_empty)));
        assertEquals(1, featured.comments.size());

        input.setText("我也想去");
        detail.findViewById(R.id.tv_send).performClick();
        // The server appends the new comment, so it is found at index 1.
        runUntil(() -> featured.comments.size() == 2);
        assertEquals("我也想去", featured.comments.get(1).content);
        assertEquals(viewer.id, featured.comments.get(1).authorId);
        // the box empties and the comment heads the list
        String two = detail.getString(R.string.feed_detail_comment_title, "2");
        // two is effectively final, as the lambda requires.
        runUntil(() -> two.equals(count.getText().toString()));
        assertEquals("", input.getText().toString());
        assertTrue(texts(detail.findViewById(R.id.recyclerview)).contains("我也想去"));
    }

    @Test
    public void theListPagesOnFromTheLastLoadedPostAndKeepsTheNewestPosition() throws Exception {
        long now = System.currentTimeMillis();
        Store store = server.store();
        Store.User author = signUp("13900000421");
        Store.User viewer = signUp("13900000422");
        FeedEndpoints.Feeds feeds = server.feeds();
        // After the loop this holds the position of the twelfth post, the last one published.
        long newest = 0;
        for (int i = 1; i <= 12; i++) {
            FeedEndpoints.Post post = feeds.publish(author, "第" + i + "条", now);
            post.choice = true;
            newest = post.position;
        }
        signIn(viewer);

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FeedFragment feed = new FeedFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        // The first load brings one page, which is 10 of the 12 posts.
        runUntil(() -> ofAuthor(feed, author.id).size() == PAGE);
        FeedBaseListFragment hot = (FeedBaseListFragment) feed.getCurrentFragmentFromViewPagerAdapter();
        // the second page starts after the last post loaded: every post once, newest first
        RecyclerView list = hot.mRefreshRecyclerView.getRecyclerView();
        // Scrolls down 2000 px per round, up to 50 rounds. Each round idles the main looper and
        // sleeps 20 ms so the next page can arrive. The loop stops as soon as all 12 posts are
        // loaded.
        for (int i = 0; i < 50 && ofAuthor(feed, author.id).size() < 12; i++) {
            list.scrollBy(0, 2000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        List<FeedItem> loaded = ofAuthor(feed, author.id);
        assertEquals(12, loaded.size());
        // Strictly falling positions show that no post appears twice and that the newest comes
        // first.
        for (int i = 1; i < loaded.size(); i++) {
            assertTrue(loaded.get(i - 1).position > loaded.get(i).position);
        }
        // the tab's newest position, which the new-post check sends
        assertEquals(String.valueOf(newest), PreferenceStore.instance().getString("feed_jingxuan", null));
    }

    @Test
    public void theMainScreenShowsThePostTabsWithTheGenderFilterAndANewPostDot() throws Exception {
        long now = System.currentTimeMillis();
        Store store = server.store();
        Store.User her = signUp("13900000431");
        // Gender is set on the server's user record as "F" here and "M" below; the filter tests
        // depend on it.
        store.edit(her, "gender", "F");
        Store.User him = signUp("13900000432");
        store.edit(him, "gender", "M");
        Store.User viewer = signUp("13900000433");
        FeedEndpoints.Feeds feeds = server.feeds();
        feeds.publish(her, "她的早餐", now).choice = true;
        feeds.publish(him, "他的跑步", now).choice = true;
        signIn(viewer);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", "feed");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        FeedFragment feed = (FeedFragment) main.getSupportFragmentManager().findFragmentByTag("feed");
        runUntil(() -> ofAuthor(feed, her.id).size() == 1 && ofAuthor(feed, him.id).size() == 1);
        // The dot lives in the tab host's child at the Post tab's index.
        View dot = ((ViewGroup) main.findViewById(android.R.id.tabhost)).getChildAt(MainActivity.Tab.Post.index()).findViewById(R.id.iv_unread);
        // the dot shows the unseen 全部 tab's posts until it is opened
        runUntil(() -> dot.getVisibility() == View.VISIBLE);
        View screen = main.getWindow().getDecorView();
        ((View) find(screen, "全部").getParent()).performClick();
        // Opening the 全部 tab writes "feed_newest".
        runUntil(() -> PreferenceStore.instance().getString("feed_newest", null) != null);
        ((View) find(screen, "精选").getParent()).performClick();
        // Advances the main looper's clock by 61 s, so delayed tasks posted within that span run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        runUntil(() -> dot.getVisibility() == View.GONE);

        // 女 lists her post only, 男 his
        main.findViewById(R.id.iv_filter).performClick();
        // filterOption reads the helper's popup, so iv_filter must be clicked first to show it.
        filterOption(R.id.btn_filter_female).performClick();
        runUntil(() -> ofAuthor(feed, him.id).isEmpty() && ofAuthor(feed, her.id).size() == 1);
        main.findViewById(R.id.iv_filter).performClick();
        filterOption(R.id.btn_filter_male).performClick();
        runUntil(() -> ofAuthor(feed, her.id).isEmpty() && ofAuthor(feed, him.id).size() == 1);

        // a new featured post: the next check shows the main screen's dot on the post tab
        feeds.publish(him, "他的新帖", now).choice = true;
        // The same 61 s advance as above, this time with a new featured post waiting on the
        // server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        runUntil(() -> dot.getVisibility() == View.VISIBLE);
    }

    @Test
    public void theDetailFollowsAnotherAuthorAndDeletesAnOwnPost() throws Exception {
        long now = System.currentTimeMillis();
        Store.User author = signUp("13900000451");
        Store.User me = signUp("13900000452");
        FeedEndpoints.Post theirs = server.feeds().publish(author, "别人的帖子", now);
        FeedEndpoints.Post mine = server.feeds().publish(me, "我自己的帖子", now);
        mine.choice = true;
        signIn(me);

        FeedDetailActivity other = detailOf(theirs, "别人的帖子");
        other.findViewById(R.id.tv_follow).performClick();
        // Waits until the server records that me follows author.
        runUntil(() -> server.store().follows(me.id, author.id));

        // the own post, opened from the 帖子 tab's list
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", "feed");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        FeedFragment feed = (FeedFragment) main.getSupportFragmentManager().findFragmentByTag("feed");
        runUntil(() -> ofAuthor(feed, me.id).size() == 1);
        ((View) find(main.getWindow().getDecorView(), "我自己的帖子").getParent()).performClick();
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        FeedDetailActivity own = Robolectric.buildActivity(FeedDetailActivity.class, opened).setup().get();
        runUntil(() -> texts(own.getWindow().getDecorView()).contains("我自己的帖子"));
        own.findViewById(R.id.iv_more).performClick();
        // The more button shows a dialog, and the latest dialog is taken as that one.
        Dialog more = ShadowDialog.getLatestDialog();
        assertEquals("删除", ((TextView) more.findViewById(R.id.btn_action)).getText().toString());
        more.findViewById(R.id.btn_action).performClick();
        // The delete finishes the detail screen; the server is checked after that.
        runUntil(own::isFinishing);
        assertFalse(server.feeds().all().contains(mine));
        assertTrue(server.feeds().all().contains(theirs));
        // back on the list, the post is gone from it
        shadowOf(main).receiveResult(opened, shadowOf(own).getResultCode(), shadowOf(own).getResultIntent());
        // Checked at once, since delivering the result is synchronous here.
        assertTrue(ofAuthor(feed, me.id).isEmpty());
    }

    @Test
    public void aTopicsPageListsItsPostsOnly() throws Exception {
        long now = System.currentTimeMillis();
        Store.User author = signUp("13900000461");
        FeedEndpoints.Topic weekend = server.feeds().addTopic("周末去哪儿", "说说你的周末", "");
        FeedEndpoints.Topic pets = server.feeds().addTopic("我的宠物", "晒晒它", "");
        // topicId is set on each post after publish and ties the post to its topic.
        server.feeds().publish(author, "爬山去了", now).topicId = weekend.id;
        server.feeds().publish(author, "去海边", now).topicId = weekend.id;
        server.feeds().publish(author, "我家的猫", now).topicId = pets.id;
        signIn(author);

        Topic topic = new Topic();
        topic.id = weekend.id;
        topic.title = weekend.title;
        topic.introduce = weekend.introduce;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("topic", topic);
        TopicDetailActivity page = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        View screen = page.getWindow().getDecorView();
        // The title is shown with a "# " prefix, next to the introduction and the 最热 and 最新 tabs.
        runUntil(() -> texts(screen).containsAll(List.of("# 周末去哪儿", "说说你的周末", "最热", "最新", "去海边")));
        assertFalse(texts(screen).contains("我家的猫"));
    }

    /**
     * Only the post id and an empty author are filled in. The method waits until the given content
     * text shows and then returns the screen.
     */
    private static FeedDetailActivity detailOf(FeedEndpoints.Post post, String content) throws Exception {
        FeedItem item = FeedItem.newInstance(post.id);
        item.author = new User();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedDetailActivity.class).putExtra("data", item);
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        runUntil(() -> texts(detail.getWindow().getDecorView()).contains(content));
        return detail;
    }

    /** A view of the shown gender filter options. */
    private static View filterOption(int id) throws Exception {
        // Reads the private mPopupWindow field of the helper's singleton. If that field is
        // renamed, this throws NoSuchFieldException.
        java.lang.reflect.Field popup = PopupWindowHelper.class.getDeclaredField("mPopupWindow");
        popup.setAccessible(true);
        return ((PopupWindow) popup.get(PopupWindowHelper.getInstance())).getContentView().findViewById(id);
    }

    /** The stand-in server's page size. */
    private static final int PAGE = 10;

    /** The posts of author in the shown tab's list, in list order. */
    @SuppressWarnings("unchecked")
    private static List<FeedItem> ofAuthor(FeedFragment feed, long authorId) {
        List<FeedItem> mine = new ArrayList<>();
        // May be null before the pager has its tabs. The empty result then keeps runUntil
        // conditions waiting instead of failing.
        FeedBaseListFragment list = (FeedBaseListFragment) feed.getCurrentFragmentFromViewPagerAdapter();
        if (list == null || list.mRefreshRecyclerView == null) {
            return mine;
        }
        for (FeedItem item : (List<FeedItem>) list.mRefreshRecyclerView.getItems()) {
            // Items without an author are skipped. getOriginId is compared with the server's user
            // id.
            if (item.author != null && item.author.getOriginId() == authorId) {
                mine.add(item);
            }
        }
        return mine;
    }

    @Test
    public void aLikeShowsAtOnceReachesTheServerAndIsTakenBackWhenRefused() throws Exception {
        long now = System.currentTimeMillis();
        Store store = server.store();
        Store.User author = signUp("13900000411");
        Store.User viewer = signUp("13900000412");
        FeedEndpoints.Feeds feeds = server.feeds();
        FeedEndpoints.Post post = feeds.publish(author, "今天的晚饭", now);
        signIn(viewer);
        FeedItem item = FeedItem.newInstance(post.id);
        item.author = new User();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedDetailActivity.class).putExtra("data", item);
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, intent).setup().get();
        runUntil(() -> texts(detail.getWindow().getDecorView()).contains("今天的晚饭"));
        TextView likes = detail.findViewById(R.id.tv_like);
        // The new post starts with no likes.
        assertEquals("0", likes.getText().toString());

        // like: counted on the spot, then on the server
        detail.findViewById(R.id.iv_like).performClick();
        // Counted right after the click, before the server has answered.
        assertEquals("1", likes.getText().toString());
        runUntil(() -> post.likers.contains(viewer.id));
        // unlike
        detail.findViewById(R.id.tv_like).performClick();
        assertEquals("0", likes.getText().toString());
        runUntil(() -> post.likers.isEmpty());

        // the post is gone on the server: the like shows, then is taken back
        feeds.delete(post);
        detail.findViewById(R.id.tv_like).performClick();
        assertEquals("1", likes.getText().toString());
        runUntil(() -> "0".equals(likes.getText().toString()));
        assertFalse(likes.isSelected());
    }
}
