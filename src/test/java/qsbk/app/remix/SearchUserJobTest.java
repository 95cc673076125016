/*
 * Opens the user search from the home tab's search hint. A query of only spaces must leave the
 * empty-result view hidden. A query of 小 must find the two users whose names contain it and not
 * the third, and a tapped row must open that user's page with the name shown.
 */
package qsbk.app.remix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

import qsbk.app.remix.ui.search.SearchUserActivity;
import qsbk.app.remix.ui.user.UserPageActivity;
import standin.server.Store;

/** The home tab's search bar (the live list's first row, with the carousel): users found by name, a row opens the user page. */
public class SearchUserJobTest extends VideoJobs {

    @Test
    public void usersAreFoundByNameAndABlankQueryIsNotSent() throws Exception {
        signUp("小红", 0);
        signUp("小刚", 0);
        signUp("阿美", 0);
        signInApp(signUp("我", 0));

        Activity main = launch();
        see(main, () -> texts(main).contains(main.getString(R.string.live_search_hint)));
        tap(main, main.getString(R.string.live_search_hint));
        Activity search = next(main);
        // The hint opens the search screen itself, not a search inside the main screen.
        assertEquals(SearchUserActivity.class, search.getClass());

        EditText key = search.findViewById(R.id.et_search);
        // Two spaces make the blank query: it is not sent, so no empty result is drawn.
        key.setText("  ");
        tap(search, "搜索");
        later();
        assertFalse(search.findViewById(R.id.tv_empty).isShown());

        key.setText("小");
        tap(search, "搜索");
        see(search, () -> texts(search).contains("小红") && texts(search).contains("小刚"));
        assertFalse(texts(search).contains("阿美"));
        tap(search, "小红");
        Activity page = next(search);
        assertEquals(UserPageActivity.class, page.getClass());
        // The page loads the user from the row it came from, so the name is waited for rather than
        // read at once.
        see(page, () -> texts(page).contains("小红"));
    }
}
