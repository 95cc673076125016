package qsbk.app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.ArrayList;

import qsbk.app.JobSetup;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.PreferenceStore;
import qsbk.app.core.widget.DialogFragment;
import qsbk.app.feed.ui.publish.PublishImageActivity;
import qsbk.app.feed.widget.imagepicker.ImageInfo;

/**
 * The picture post's draft: leaving with text and pictures asks whether to keep them; kept, they
 * are in PreferenceStore and the next publish screen opens with them; not kept, they are gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class PublishDraftTest {

    @Before
    public void setUp() throws Exception {
        AppHelper.init(RuntimeEnvironment.getApplication(), 2, "go!live!", "test");
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        JobSetup.freshSettings();
    }

    @Test
    public void aKeptDraftComesBackAndADroppedOneIsGone() throws Exception {
        PublishImageActivity first = Robolectric.buildActivity(PublishImageActivity.class).setup().get();
        ArrayList<ImageInfo> picked = new ArrayList<>();
        picked.add(new ImageInfo("file:///sdcard/DCIM/a.jpg"));
        picked.add(new ImageInfo("file:///sdcard/DCIM/b%20c.jpg"));
        // the picker's answer (request 945), as Android delivers it
        Method onResult = PublishImageActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        onResult.invoke(first, 945, Activity.RESULT_OK, new Intent().putExtra("paths", picked));
        ((EditText) first.findViewById(R.id.et_content)).setText("周末去爬山");

        first.onBackPressed();
        answer(first, true);
        assertTrue(first.isFinishing());
        PreferenceStore prefs = PreferenceStore.instance();
        assertEquals("/feed/publish/image", prefs.getString("feed_draft_type", null));
        assertEquals("周末去爬山", prefs.getString("feed_draft_content", null));
        assertTrue(prefs.getString("feed_draft_data", "").contains("/sdcard/DCIM/b c.jpg"));

        // the next picture post opens with the draft: the text, the two pictures and the add tile
        PublishImageActivity second = Robolectric.buildActivity(PublishImageActivity.class).setup().get();
        assertEquals("周末去爬山", ((EditText) second.findViewById(R.id.et_content)).getText().toString());
        RecyclerView pictures = second.findViewById(R.id.recyclerview);
        assertEquals(3, pictures.getAdapter().getItemCount());
        assertTrue(second.findViewById(R.id.tv_action).isEnabled());

        // not kept: nothing is left for next time
        second.onBackPressed();
        answer(second, false);
        assertNull(prefs.getString("feed_draft_type", null));
        assertNull(prefs.getString("feed_draft_content", null));
        assertNull(prefs.getString("feed_draft_data", null));
    }

    /** Taps "keep" (positive) or "don't keep" (negative) in the dialog the screen shows. */
    private static void answer(FragmentActivity activity, boolean keep) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) {
                dialog = (DialogFragment) fragment;
            }
        }
        dialog.getDialog().findViewById(keep ? qsbk.app.core.R.id.positive : qsbk.app.core.R.id.negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
