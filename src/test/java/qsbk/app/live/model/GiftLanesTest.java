/*
 * Checks how GiftLayout fills its first two gift lanes over time. Gift frames are written as JSON
 * text and parsed by LiveMessage.parseMessage into GiftMessage4. They go to addGift, and the
 * lanes' visible text is read back while the main looper's clock is advanced by set amounts. setUp
 * signs in user 7 before building the layout, so sender 7 in the tests is the current user, whose
 * gifts jump the queue.
 */
package qsbk.app.live.model;

import static org.junit.Assert.assertEquals;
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
import qsbk.app.live.widget.gift.GiftLayout;

/** Gift frames of a room, parsed as the socket parses them, shown on the small gift lanes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class GiftLanesTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private GiftLayout lanes;

    @Before
    public void setUp() {
        // AppHelper is initialised and user 7 signed in before the layout is created, so the
        // layout sees the current user from the start.
        AppHelper.init(RuntimeEnvironment.getApplication(), 2, "go!live!", "dev");
        RoomUser.signIn(7, 2);
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        lanes = new GiftLayout(room);
        room.setContentView(lanes);
    }

    private void gift(long sender, String name, long giftId, int count) throws Exception {
        // Single quotes keep the literal readable and are swapped for double quotes before
        // parsing. Every gift here uses 't' 99.
        String frame = "{'p':6,'i':" + sender + ",'o':2,'m':{'g':{'i':" + giftId + "},'c':" + count
                + ",'t':99,'u':{'i':" + sender + ",'n':'" + name + "'}}}";
        lanes.addGift((GiftMessage4) LiveMessage.parseMessage(MAPPER, frame.replace('\'', '"').getBytes("UTF-8")));
    }

    /** What a lane shows: the sender's name and the count, or "" while it is free. */
    private String lane(int index) {
        // Lanes are the layout's children by index. A lane that is not VISIBLE counts as free and
        // reads as the empty string.
        ViewGroup lane = (ViewGroup) lanes.getChildAt(index);
        if (lane.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        collect(lane, sb);
        return sb.toString().trim();
    }

    private static void collect(View view, StringBuilder sb) {
        // Only visible TextViews with text count. Each adds its text and a space, so the texts
        // join with single spaces once trimmed.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append(' ');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private static void wait(int millis) {
        // Advances the paused main looper's clock and runs each task due in that span. This is
        // what ends and refills the lanes here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void aComboTopsUpItsLaneAndKeepsItWhileOthersMoveOn() throws Exception {
        // ann and bob take lanes 0 and 1, and cat's gift has to wait.
        gift(1, "ann", 5, 1);
        gift(2, "bob", 6, 1);
        gift(3, "cat", 6, 1);
        assertEquals("ann x1", lane(0));
        assertEquals("bob x1", lane(1));

        wait(2000);
        // At 2 s, ann's combo rises to 5, then a late frame says 3. Lane 0 keeps x5.
        gift(1, "ann", 5, 5);
        gift(1, "ann", 5, 3); // late frame of the same combo: the count never goes down
        assertEquals("ann x5", lane(0));

        // At 3.1 s, bob's lane has been freed and cat's waiting gift fills it. ann's lane, topped
        // up at 2 s, is still showing.
        wait(1100);
        assertEquals("ann x5", lane(0));
        assertEquals("cat x1", lane(1));

        // At 5.1 s ann's lane is free, about 3 s after its top-up. At 6.1 s cat's lane is free
        // too.
        wait(2000);
        assertEquals("", lane(0));
        wait(1000);
        assertEquals("", lane(1));
    }

    @Test
    public void waitingGiftsMergeTheirCombosAndTheUsersOwnGoFirst() throws Exception {
        // ann and bob fill the lanes. cat, dan and me wait, and cat's two frames merge while
        // waiting into x4, the later count rather than 1 + 4.
        gift(1, "ann", 5, 1);
        gift(2, "bob", 5, 1);
        gift(3, "cat", 5, 1);
        gift(3, "cat", 5, 4);
        gift(4, "dan", 5, 1);
        gift(7, "me", 5, 2);

        // When both lanes free up, the user's own gift (sender 7) goes first, ahead of cat and
        // dan, who arrived earlier.
        wait(3100);
        assertEquals("me x2", lane(0));
        assertEquals("cat x4", lane(1));
        // dan, the last one waiting, takes lane 0, and lane 1 stays free.
        wait(3100);
        assertEquals("dan x1", lane(0));
        assertEquals("", lane(1));
    }

    @Test
    public void giftsSentToAllSeatsAreNotMerged() throws Exception {
        // Type 56 frames are gifts to all seats. Two identical ones take a lane each instead of
        // merging into one combo.
        String frame = "{'p':56,'i':1,'o':2,'m':{'g':{'i':5},'c':1,'t':0,'u':{'i':1,'n':'ann'}}}".replace('\'', '"');
        lanes.addGift((GiftMessage4) LiveMessage.parseMessage(MAPPER, frame.getBytes("UTF-8")));
        lanes.addGift((GiftMessage4) LiveMessage.parseMessage(MAPPER, frame.getBytes("UTF-8")));
        assertEquals("ann x1", lane(0));
        assertEquals("ann x1", lane(1));
    }
}
