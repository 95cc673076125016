/*
 * Checks NumberFormatUtils' display strings after initialising AppHelper. Counts under ten
 * thousand print whole, and larger ones become ten-thousands that are truncated rather than
 * rounded. Guard and balance counts stay whole up to six digits. Coupons and balances use the
 * app's ten_thousand string, and money given in hundredths prints with two decimals.
 */
package qsbk.app.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the screens alone, without the app's start
public class NumberFormatUtilsTest {

    @Before
    public void setUp() {
        AppHelper.init(RuntimeEnvironment.getApplication(), 2, "go!live!", "dev");
    }

    @Test
    public void countsShortenToTenThousandsTruncatingNotRounding() {
        // Below ten thousand, the number is printed whole.
        assertEquals("9999", NumberFormatUtils.formatNum(9999));
        // 15678 / 10000 = 1.5678, cut to 1.5 rather than rounded to 1.6; 99999 likewise gives 9.9,
        // not 10.
        assertEquals("1.5W", NumberFormatUtils.formatNum(15678));
        assertEquals("9.9W", NumberFormatUtils.formatNum(99999));
        // 123456 is 12.3456 ten-thousands, shown with no decimal.
        assertEquals("12W", NumberFormatUtils.formatNum(123456));
        // The guard count keeps one decimal, as in 123.4, yet leaves 999999 whole.
        assertEquals("123.4W", NumberFormatUtils.formatGuardNum(1234567));
        assertEquals("999999", NumberFormatUtils.formatGuardNum(999999));
    }

    @Test
    public void couponsAndBalancesUseTheTenThousandWordOfTheResources() {
        String wan = RuntimeEnvironment.getApplication().getString(qsbk.app.core.R.string.ten_thousand);
        assertEquals("1.5" + wan, NumberFormatUtils.formatCoupon(15678));
        assertEquals("999999", NumberFormatUtils.formatBalance(999999));
        // 1234567 gives 123 with the decimals dropped, unlike the guard count's 123.4.
        assertEquals("123" + wan, NumberFormatUtils.formatBalance(1234567));
    }

    @Test
    public void decimalsAndMoney() {
        // 2.99 is cut to 2.9, and a whole 3.0 prints without its .0.
        assertEquals("2.9", NumberFormatUtils.formatDecimal(2.99));
        assertEquals("3", NumberFormatUtils.formatDecimal(3.0));
        // 12345 divided by 100 gives 123.45; 5 gives 0.05, with its leading zero.
        assertEquals("123.45", NumberFormatUtils.formatResultMoney(12345));
        assertEquals("0.05", NumberFormatUtils.formatResultMoney(5));
    }
}
