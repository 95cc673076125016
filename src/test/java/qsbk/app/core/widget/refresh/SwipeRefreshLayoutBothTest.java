/*
 * Checks the two-way pull of SwipeRefreshLayoutBoth by feeding synthetic touch streams into a
 * 720x1280 layout with a 100 px trigger distance. The child-scroll callback returns two test
 * flags, so each test chooses which ends the content can still scroll toward. The refresh listener
 * records the direction and counts its calls. Tests assert on those two fields and on isRefreshing
 * and getDirection.
 */
package qsbk.app.core.widget.refresh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class SwipeRefreshLayoutBothTest {
    private SwipeRefreshLayoutBoth layout;
    /**
     * Both flags default to false, meaning the content sits at its top and its bottom at once.
     * JUnit makes a new instance for each test, so every test starts from that state.
     */
    private boolean contentCanScrollUp;
    private boolean contentCanScrollDown;
    /**
     * Stays null until the listener fires.
     */
    private SwipeRefreshLayoutDirection refreshedFrom;
    private int refreshCount;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        layout = new SwipeRefreshLayoutBoth(app);
        layout.addView(new View(app), new ViewGroup.LayoutParams(-1, -1));
        // A pull must reach this many pixels to trigger a refresh.
        layout.setDistanceToTriggerSync(100);
        layout.setOnChildScrollCallback(new SwipeRefreshLayoutBoth.ChildScrollCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayoutBoth parent, @Nullable View child) {
                return contentCanScrollUp;
            }

            @Override
            public boolean canChildScrollDown(@NonNull SwipeRefreshLayoutBoth parent, @Nullable View child) {
                return contentCanScrollDown;
            }
        });
        layout.setOnRefreshListener(direction -> {
            refreshedFrom = direction;
            refreshCount++;
        });
        // An exact measure and layout give the view real bounds before any touch events arrive.
        layout.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 720, 1280);
    }

    /** A finger going from y=fromY to y=toY in steps, then lifting. */
    private void drag(float fromY, float toY) {
        // Every event shares the down time t, and the event times step by 10 ms.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // For drag(200, 800) the moves land at 260, 320, and so on up to 800.
            float y = fromY + (toY - fromY) * i / 10f;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 360, y, 0));
        }
        // The up event comes at t + 120, after the last move at t + 100.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 360, toY, 0));
    }

    @Test
    public void pullingDownAtTheTopRefreshesFromTheTop() {
        // A 600 px pull down with the content at its top, far past the 100 px trigger.
        drag(200, 800);

        assertEquals(1, refreshCount);
        assertEquals(SwipeRefreshLayoutDirection.TOP, refreshedFrom);
        assertTrue(layout.isRefreshing());
        assertEquals(SwipeRefreshLayoutDirection.TOP, layout.getDirection());
    }

    @Test
    public void pullingUpAtTheBottomRefreshesFromTheBottom() {
        // The content can still scroll up, so a downward pull is not a refresh. It cannot scroll
        // down, so the 700 px upward drag pulls from the bottom.
        contentCanScrollUp = true;
        drag(1000, 300);

        assertEquals(SwipeRefreshLayoutDirection.BOTTOM, refreshedFrom);
        assertEquals(SwipeRefreshLayoutDirection.BOTTOM, layout.getDirection());
    }

    @Test
    public void aPullTowardsAnEndTheContentCanStillScrollToScrollsTheContent() {
        // With both ends still scrollable, neither drag becomes a refresh.
        contentCanScrollUp = true;
        contentCanScrollDown = true;
        drag(200, 800);
        drag(1000, 300);

        assertEquals(0, refreshCount);
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void aPullShorterThanTheTriggerDistanceSpringsBack() {
        // The finger travels exactly 100 px, the trigger distance, and that still counts as too
        // short.
        drag(200, 300);

        assertNull(refreshedFrom);
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void noPullStartsWhileDisabledOrRefreshing() {
        // A disabled layout ignores the pull.
        layout.setEnabled(false);
        drag(200, 800);
        assertEquals(0, refreshCount);

        layout.setEnabled(true);
        // Calling setRefreshing(true) does not call the listener (the count is still 0). A pull
        // while refreshing adds nothing either.
        layout.setRefreshing(true);
        drag(200, 800);
        assertEquals(0, refreshCount);
    }
}
