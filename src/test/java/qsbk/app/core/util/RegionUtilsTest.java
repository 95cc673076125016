/*
 * Checks that RegionUtils.getRegion falls back to the default Locale's country, lower-cased, and
 * caches it in the private static sRegion. The cache is nulled by reflection before and after each
 * test, and the default Locale is restored afterwards, so tests do not see each other's answer.
 */
package qsbk.app.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class RegionUtilsTest {
    private Locale mLocale;

    @Before
    public void setUp() throws Exception {
        mLocale = Locale.getDefault();
        clearCache();
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(mLocale);
        clearCache();
    }

    private static void clearCache() throws Exception {
        Field field = RegionUtils.class.getDeclaredField("sRegion");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void fallsBackToLocaleCountryLowerCasedAndCachesIt() {
        Locale.setDefault(new Locale("zh", "CN"));
        // Country CN becomes cn.
        assertEquals("cn", RegionUtils.getRegion());
        assertTrue(RegionUtils.isRegionCN());

        Locale.setDefault(Locale.US);
        // sRegion was filled by the call above, so a new Locale has no effect until the field is
        // cleared.
        assertTrue("the first answer stays for the process", RegionUtils.isRegionCN());
    }

    @Test
    public void otherCountryIsNotCn() {
        // With the cache cleared in setUp, US is read fresh and is not CN.
        Locale.setDefault(Locale.US);
        assertFalse(RegionUtils.isRegionCN());
    }
}
