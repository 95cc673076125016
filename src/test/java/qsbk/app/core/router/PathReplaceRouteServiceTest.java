/*
 * Checks how PathReplaceRouteService rewrites app URIs. Several paths that open one shared screen
 * map to that screen's path, with a from or next parameter appended after any query they already
 * had. The reward list keeps its path but gains its own from value. Other URIs, null and string
 * paths come back unchanged.
 */
package qsbk.app.core.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class PathReplaceRouteServiceTest {
    private final PathReplaceRouteService service = new PathReplaceRouteService();

    /**
     * Turns forUri's result into a string, so expected URIs are compared as text.
     */
    private String rewrite(String uri) {
        return service.forUri(Uri.parse(uri)).toString();
    }

    @Test
    public void pathsOfASharedScreenGoToItWithTheirModeAndKeepTheirQuery() {
        assertEquals("qsbk://app/user/list?id=7&from=follow", rewrite("qsbk://app/user/following?id=7"));
        assertEquals("qsbk://app/user/list?from=fans", rewrite("qsbk://app/user/fans"));
        assertEquals("qsbk://app/message/reward?from=article_vote", rewrite("qsbk://app/message/like"));
        assertEquals("qsbk://app/message/reward?from=user_follow", rewrite("qsbk://app/message/follow"));
        // The original room=3 stays ahead of the added next=drawBox.
        assertEquals("qsbk://app/live/detail?room=3&next=drawBox", rewrite("qsbk://app/live/draw/box?room=3"));
        assertEquals("qsbk://app/live/detail?next=giftlist", rewrite("qsbk://app/live/gift/wall"));
        assertEquals("qsbk://app/live/detail?next=share", rewrite("qsbk://app/live/share"));
        assertEquals("qsbk://app/live/detail?next=follow", rewrite("qsbk://app/live/follow"));
    }

    @Test
    public void theRewardListKeepsItsPathAndGetsItsOwnMode() {
        assertEquals("qsbk://app/message/reward?from=article_reward", rewrite("qsbk://app/message/reward"));
    }

    @Test
    public void otherUrisAndStringPathsPassUnchanged() {
        Uri other = Uri.parse("qsbk://app/feed/detail?id=1");
        // assertSame: an unmatched URI comes back as the same object, not a rebuilt copy.
        assertSame(other, service.forUri(other));
        assertNull(service.forUri(null));
        // forString leaves unchanged even a path that forUri would rewrite.
        assertEquals("/user/fans", service.forString("/user/fans"));
    }
}
