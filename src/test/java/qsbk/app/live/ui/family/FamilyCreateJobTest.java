package qsbk.app.live.ui.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import qsbk.app.JobSetup;
import qsbk.app.live.R;

/**
 * Founding a family: FamilyBlankActivity asks the stand-in server whether the user may, opens the
 * create screen, which refuses empty fields and then creates the family and opens its page; a second
 * family is refused by the server.
 */
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class FamilyCreateJobTest extends JobSetup {
    @Test
    public void createsAFamilyOnceAndOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn(signUp("13900000451"));

        Robolectric.buildActivity(FamilyBlankActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(FamilyCreateActivity.class.getName(), next.getComponent().getClassName());

        FamilyCreateActivity create = Robolectric.buildActivity(FamilyCreateActivity.class, next).setup().get();
        create.findViewById(R.id.btn_create).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("empty fields send nothing", shadowOf(app).getNextStartedActivity());

        ((EditText) create.findViewById(R.id.et_family_name)).setText("星河");
        ((EditText) create.findViewById(R.id.et_family_badge)).setText("星");
        create.findViewById(R.id.btn_create).performClick();
        Intent family = nextStarted();
        assertEquals(FamilyDetailActivity.class.getName(), family.getComponent().getClassName());
        assertTrue(family.getLongExtra("familyId", 0) > 0);
        assertEquals("星河", family.getStringExtra("familyName"));

        // A founder may not found a second family: the blank screen stays and opens nothing.
        Robolectric.buildActivity(FamilyBlankActivity.class).setup();
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
