/*
 * Tests LoginDataManager's saved account list. setUp clears both the cache entry and the
 * preference under LoginDataManager.KEY, and drops the singleton. saved() reads through a new
 * instance, so each check sees what was persisted rather than only what the live instance holds.
 * Accounts are FeedItem2 entries built from a user, a token and a number. They are matched by
 * origin together with origin id, so two users sharing id 100 but with different origins are
 * separate accounts.
 */
package qsbk.app.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import qsbk.app.core.model.FeedItem2;
import qsbk.app.core.model.FeedList;
import qsbk.app.core.model.User;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class LoginDataManagerTest {

    @Before
    public void setUp() throws Exception {
        AppHelper.init(RuntimeEnvironment.getApplication(), 2, "go!live!", "dev");
        // Empties both places the list can be kept, the cache and the older preference, so no test
        // starts with accounts.
        CacheManager.get(RuntimeEnvironment.getApplication()).put(LoginDataManager.KEY, null);
        PreferenceStore.instance().removeKey(LoginDataManager.KEY);
        resetInstance();
    }

    /** A new manager, as after a restart of the app. */
    private static LoginDataManager restart() throws Exception {
        resetInstance();
        return LoginDataManager.getInstance();
    }

    /**
     * Nulls the private static INSTANCE by reflection, so the next getInstance builds a new
     * manager that loads from storage.
     */
    private static void resetInstance() throws Exception {
        Field field = LoginDataManager.class.getDeclaredField("INSTANCE");
        field.setAccessible(true);
        field.set(null, null);
    }

    private static User user(long origin, long originId, String name, String headurl) {
        User user = new User();
        user.origin = origin;
        user.origin_id = originId;
        user.name = name;
        user.headurl = headurl;
        return user;
    }

    /**
     * Goes through a freshly built manager, so only what was stored counts.
     */
    private static List<FeedItem2> saved() throws Exception {
        return restart().getLoginDataList().feeds;
    }

    @Test
    public void accountsAreKeptNewestFirstOnceEachAndOnlyWithNameAndAvatar() throws Exception {
        LoginDataManager manager = LoginDataManager.getInstance();
        manager.addNewLoginDataIfNotExists(new FeedItem2(user(1, 100, "a", "http://h/a"), "t1", 1));
        manager.addNewLoginDataIfNotExists(new FeedItem2(user(2, 200, "b", "http://h/b"), "t2", 2));
        // Same origin 1 and id 100 as the first entry, so it is not added again: the name stays a
        // and the token t1.
        manager.addNewLoginDataIfNotExists(new FeedItem2(user(1, 100, "a2", "http://h/a2"), "t3", 1));
        // An empty name is rejected, so the list keeps two accounts.
        manager.addNewLoginDataIfNotExists(new FeedItem2(user(3, 300, "", "http://h/c"), "t4", 1));

        List<FeedItem2> accounts = saved();
        assertEquals(2, accounts.size());
        // Newest first: the account added second (id 200) leads.
        assertEquals(200, accounts.get(0).user.getOriginId());
        assertEquals("a", accounts.get(1).user.name);
        assertEquals("t1", accounts.get(1).token);
    }

    @Test
    public void tokenAndUserUpdatesFindTheAccountByOriginAndDeleteRemovesIt() throws Exception {
        LoginDataManager manager = LoginDataManager.getInstance();
        manager.addNewLoginDataIfNotExists(new FeedItem2(user(1, 100, "a", "http://h/a"), "t1", 1));
        // Same origin id 100 but origin 2, so this is a separate account.
        manager.addNewLoginDataIfNotExists(new FeedItem2(user(2, 100, "b", "http://h/b"), "t2", 2));

        // Only origin and id are set on the user passed in; the token is replaced while the stored
        // name a is kept.
        manager.updateToken(user(1, 100, null, null), "new-token");
        manager.updateLoginData(user(2, 100, "renamed", "http://h/b2"));
        List<FeedItem2> accounts = saved();
        assertEquals("t2", accounts.get(0).token);
        assertEquals("renamed", accounts.get(0).user.name);
        assertEquals("new-token", accounts.get(1).token);
        assertEquals("a", accounts.get(1).user.name);

        // Deleted through a fresh manager and matched by origin 2 and id 100, with null name and
        // token.
        restart().deleteLoginData(new FeedItem2(user(2, 100, null, null), null, 2));
        accounts = saved();
        assertEquals(1, accounts.size());
        assertEquals(1, accounts.get(0).user.getOrigin());
    }

    @Test
    public void accountsLeftInTheOldPreferenceMoveIntoTheCache() throws Exception {
        // The list is written as JSON to the preference before any manager exists.
        FeedList old = new FeedList();
        old.feeds = new java.util.ArrayList<>();
        old.feeds.add(new FeedItem2(user(1, 100, "a", "http://h/a"), "t1", 1));
        PreferenceStore.instance().putString(LoginDataManager.KEY, AppHelper.toJson(old));

        LoginDataManager manager = restart();

        // Loading moves the list: the preference key is removed, and a later restart still finds
        // t1 in the cache.
        assertFalse(PreferenceStore.instance().contains(LoginDataManager.KEY));
        assertEquals("t1", manager.getLoginDataList().feeds.get(0).token);
        assertEquals("t1", saved().get(0).token);
    }
}
