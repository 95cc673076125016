package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import qsbk.app.remix.ui.MainActivity;
import standin.server.Store;

/** The main screen: the tabs the launch config names, and the "me" tab with the account's page. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobTest extends VideoJobs {

    @Test
    public void theLauncherShowsTheConfiguredTabsAndALinkOpensTheMeTabLoaded() throws Exception {
        Store.User me = signUp("小明");
        me.coin = 88;
        signIn(me);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentActivities(launcher, 0).get(0).activityInfo.name;
        Activity splash = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher.setClassName(app, name)).setup().get();
        Activity main = next(splash);
        assertEquals(MainActivity.class, main.getClass());
        List<String> tabs = texts(main);
        for (String tab : new String[]{"首页", "动态", "聊天", "消息", "我的"}) {
            assertTrue(tab + " in " + tabs, tabs.contains(tab));
        }

        Activity linked = open("/home/tab?tab=me");
        runUntil(() -> texts(linked).contains("小明"));
        assertTrue(texts(linked).toString(), texts(linked).contains("小明"));
        assertTrue(texts(linked).toString(), texts(linked).contains("88钻石 · 首充送豪礼"));
    }
}
