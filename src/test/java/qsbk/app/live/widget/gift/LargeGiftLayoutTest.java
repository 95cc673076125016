/*
 * Tests that LargeGiftLayout accepts only gifts that have a full-screen animation, plays them one
 * after another, and leaves no animation views behind. Each test builds a new activity that holds
 * the layout. Gift messages are written as JSON frames and parsed by LiveMessage.parseMessage.
 * Whether an animation is playing is read from the visibility and first text of the layout's user
 * info view. Time moves forward only when the paused main looper is idled, so animations finish
 * without real waiting.
 */
package qsbk.app.live.widget.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import qsbk.app.core.util.AppHelper;
import qsbk.app.live.model.GiftMessage4;
import qsbk.app.live.model.LiveMessage;

/** Full-screen gifts: the plane, moon goddess, night scene and Christmas animations, one at a time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class LargeGiftLayoutTest {

    /**
     * Shared by every test, and used only to parse the frames built by gift.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private LargeGiftLayout layout;

    @Before
    public void setUp() {
        // Initialises the helper before the activity and the layout are created, so every test
        // starts from the same setup.
        AppHelper.init(RuntimeEnvironment.getApplication(), 2, "go!live!", "dev");
        // setup() takes the activity through create, start and resume, so the layout gets a live
        // window once it is set as the content.
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new LargeGiftLayout(room);
        room.setContentView(layout);
    }

    private static GiftMessage4 gift(long sender, String name, long giftId) throws Exception {
        // Quotes are written as single quotes to avoid escaping and are turned into double quotes
        // before parsing. The sender id goes both into the outer 'i' and into the user's 'i'. For
        // example, gift(1, name, 15) gives 'g':{'i':15}. The name is inserted as it is, so it must
        // not contain a quote character.
        String frame = "{'p':6,'i':" + sender + ",'o':2,'m':{'g':{'i':" + giftId + "},'c':1,'t':99,'u':{'i':" + sender + ",'n':'" + name + "'}}}";
        // The cast expects the frame to parse as a GiftMessage4; any other message type throws
        // ClassCastException here.
        return (GiftMessage4) LiveMessage.parseMessage(MAPPER, frame.replace('\'', '"').getBytes("UTF-8"));
    }

    /** The sender shown on the animation, or "" while none plays. */
    private String shownSender() {
        // A hidden info view means no animation is playing, whatever text it still holds.
        if (layout.mUserInfoLayout.getVisibility() != View.VISIBLE) {
            return "";
        }
        return firstText(layout.mUserInfoLayout);
    }

    /**
     * Searches depth-first and returns the first non-empty TextView text. Empty TextViews are
     * skipped, and the search goes on to their siblings. It returns "" when no text is found.
     */
    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return "";
    }

    private static void wait(int millis) {
        // idleFor moves the main looper's clock forward and runs every task posted to fall due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void onlyTheGiftsWithAnAnimationAreTaken() throws Exception {
        assertTrue(layout.isSupportLargeAnim(gift(1, "ann", 15)));
        assertTrue(layout.isSupportLargeAnim(gift(1, "ann", 31)));
        assertTrue(layout.isSupportLargeAnim(gift(1, "ann", 34)));
        assertTrue(layout.isSupportLargeAnim(gift(1, "ann", 43)));
        // Gift id 5 has no large animation, so the next line checks that adding it still starts
        // nothing.
        assertFalse(layout.isSupportLargeAnim(gift(1, "ann", 5)));
        layout.addGift(gift(1, "ann", 5));
        assertEquals("", shownSender());
    }

    @Test
    public void animationsPlayOneAtATimeAndLeaveNothingBehind() throws Exception {
        layout.addGift(gift(1, "ann", 15));
        layout.addGift(gift(2, "bob", 31));
        // The plane flies with ann's info; bob's goddess waits for it.
        assertEquals("ann", shownSender());
        // One animation view beside the info view: the queued gift adds no view of its own until
        // its turn.
        assertEquals(2, layout.getChildCount());

        // Twenty seconds of looper time is enough for both queued animations to finish in turn.
        wait(20000);
        assertEquals("", shownSender());
        assertEquals(1, layout.getChildCount()); // every animation view is gone, the info remains
    }

    @Test
    public void leavingTheRoomDropsWhatPlaysAndWhatWaits() throws Exception {
        layout.addGift(gift(1, "ann", 34));
        layout.addGift(gift(2, "bob", 15));
        // Called while one animation plays and another is queued.
        layout.clearAnim();
        assertEquals("", shownSender());
        assertEquals(1, layout.getChildCount());
        // Idling afterwards checks that the queued gift is not started later.
        wait(20000);
        assertEquals("", shownSender());
    }
}
