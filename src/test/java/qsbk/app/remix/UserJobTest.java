package qsbk.app.remix;

import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

/** User pages: search, a user's page (follow, unfollow, blacklist), the follow and fan lists, the profile editor. */
@RunWith(RobolectricTestRunner.class)
public class UserJobTest extends VideoJobs {

    @Test
    public void aUserPageOpenedByIdIsFollowedUnfollowedAndBlacklisted() throws Exception {
        Store.User me = signUp("小明", 0);
        Store.User red = signUp("小红", 0);
        signInApp(me);
        Activity page = open("/user/detail?userId=" + red.id);
        see(page, () -> texts(page).contains("小红") && texts(page).contains("关注"));

        page.findViewById(R.id.action_shadow).performClick();
        runUntil(() -> server.store().follows(me.id, red.id));
        later();
        page.findViewById(R.id.action_shadow).performClick();
        confirm();
        runUntil(() -> !server.store().follows(me.id, red.id));

        later();
        page.findViewById(R.id.ic_setting).performClick();
        Application app = RuntimeEnvironment.getApplication();
        runUntil(() -> shadowOf(app).getLatestPopupWindow() != null);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_blacklist).performClick();
        confirm();
        runUntil(() -> ShadowToast.getLatestToast() != null && texts(ShadowToast.getLatestToast().getView()).contains(page.getString(R.string.blacklist_add_success)));
    }

    @Test
    public void theMeTabListsFollowsAndFansAndARowFollowsBack() throws Exception {
        Store.User me = signUp("小明", 0);
        Store.User red = signUp("小红", 0);
        Store.User gang = signUp("小刚", 0);
        server.store().follow(me, red);
        server.store().follow(gang, me);
        signInApp(me);
        Activity main = open("/home/tab?tab=me");
        see(main, () -> texts(main).contains("小明"));
        later();
        main.findViewById(R.id.ll_follow).performClick();

        Activity follows = next(main);
        see(follows, () -> texts(follows).contains("小红"));
        assertFalse(texts(follows).contains("小刚"));

        later();
        main.findViewById(R.id.ll_fans).performClick();
        Activity fans = next(main);
        see(fans, () -> texts(fans).contains("小刚"));
        fans.findViewById(R.id.iv_follow).performClick();
        runUntil(() -> server.store().follows(me.id, gang.id));
    }

    @Test
    public void theProfileEditorChangesTheName() throws Exception {
        Store.User me = signUp("小明", 0);
        signInApp(me);
        Activity main = open("/home/tab?tab=me");
        see(main, () -> texts(main).contains("小明"));
        later();
        main.findViewById(R.id.cl_username).performClick();
        Activity page = next(main);
        see(page, () -> texts(page).contains("小明"));
        page.findViewById(R.id.ic_setting).performClick();
        Activity edit = next(page);
        see(edit, () -> texts(edit).contains("头像"));
        reveal(edit, "昵称");
        tap(edit, "昵称");
        Activity input = next(edit);
        EditText name = input.findViewById(R.id.et_content);
        name.setText("大明");
        input.findViewById(R.id.tv_action).performClick();
        returnTo(input, edit);
        runUntil(() -> "大明".equals(me.name));
    }
}
