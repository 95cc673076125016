/*
 * Checks ReviewChecker's isInReview flag and its preference key, review_ver_ followed by the app's
 * version code. setUp clears that key and sets the flag to true before each test. init with a
 * channel in the given list turns review off and stores false, while other channels or null
 * arguments change nothing. setReviewState stores the value it is given.
 */
package qsbk.app.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class ReviewCheckerTest {
    private String mKey;

    @Before
    public void setUp() {
        AppHelper.init(RuntimeEnvironment.getApplication(), 2, "go!live!", "dev");
        // The key the checker writes under for this build's version code.
        mKey = "review_ver_" + DeviceUtils.getAPPVersionCode();
        PreferenceStore.instance().removeKey(mKey);
        ReviewChecker.isInReview = true;
    }

    @Test
    public void aListedChannelLeavesReviewForThisVersionCode() {
        ReviewChecker.init("remix", new String[]{"remix"});

        assertFalse(ReviewChecker.isInReview);
        // Read with default true, so this passes only if false was actually stored.
        assertFalse(PreferenceStore.instance().getBoolean(mKey, true));
    }

    @Test
    public void otherChannelsStayInReviewAndStoreNothing() {
        ReviewChecker.init("huawei", new String[]{"remix"});
        // A null channel, and then a null list, also leave review on and write nothing.
        ReviewChecker.init(null, new String[]{"remix"});
        ReviewChecker.init("remix", null);

        assertTrue(ReviewChecker.isInReview);
        assertFalse(PreferenceStore.instance().contains(mKey));
    }

    @Test
    public void theServersAnswerIsKeptPerVersionCode() {
        ReviewChecker.setReviewState(false);
        // Read with default true, so this passes only if false was written.
        assertFalse(PreferenceStore.instance().getBoolean(mKey, true));

        ReviewChecker.setReviewState(true);
        assertTrue(ReviewChecker.isInReview);
        // Read with default false, so true must have been stored, not just left unset.
        assertTrue(PreferenceStore.instance().getBoolean(mKey, false));
    }
}
