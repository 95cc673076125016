/*
 * Turns counts, balances and cent amounts into short display strings. Most methods cut large
 * values down to units of ten thousand, truncating with RoundingMode.DOWN rather than rounding;
 * DecimalFormat uses the default locale's symbols.
 */
package qsbk.app.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import qsbk.app.core.R;

public class NumberFormatUtils {

    public static String formatNum(long num) {
        return formatNum(num,"W");
    }
    public static String formatCoupon(long num){
        return formatNum(num, AppHelper.getString(R.string.ten_thousand));
    }
    /**
     * Below 10000 the plain number is returned. From 10000 up to 99999 one decimal is kept, above
     * that none: 12345 gives 1.2W and 123456 gives 12W with the default suffix.
     */
    public static String formatNum(long num, String suffix){
        if(num >= 10000){
            double value= num / 10000d;
            DecimalFormat decimalFormat ;
            if(num >= 100000){
                decimalFormat=new DecimalFormat("#");
            }else{
                decimalFormat=new DecimalFormat("#.0");
            }
            decimalFormat.setRoundingMode(RoundingMode.DOWN);
            return decimalFormat.format(value) + suffix;
        }else{
            return String.valueOf(num);
        }
    }
    /**
     * 余额显示
     * @param balance 余额
     */
    public static String formatBalance(long balance) {
        // Only from one million up is it shortened, with no decimals: 1234567 gives 123 followed
        // by the ten-thousand string.
        if (balance >= 1000000) {
            double d = balance;
            DecimalFormat decimalFormat = new DecimalFormat("#");
            decimalFormat.setRoundingMode(RoundingMode.DOWN);
            return decimalFormat.format(d / 10000) + AppHelper.getString(R.string.ten_thousand);
        } else {
            return String.valueOf(balance);
        }
    }
    public static String formatGuardNum(long num) {
        // From one million up, one truncated decimal: 1234567 gives 123.4W.
        if (num >= 1000000) {
            double d = num;
            DecimalFormat decimalFormat = new DecimalFormat("#.0");
            decimalFormat.setRoundingMode(RoundingMode.DOWN);
            return decimalFormat.format(d / 10000) + "W";
        } else {
            return String.valueOf(num);
        }
    }
    /**
     * At most one decimal, truncated and without a trailing zero: 2.99 gives 2.9 and 3.0 gives 3.
     */
    public  static String formatDecimal(double d){
        DecimalFormat decimalFormat = new DecimalFormat("#.#");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);
        return decimalFormat.format(d);
    }

    /**
     * 结果保留两位小数
     */
    public static String formatResultMoney(long data){
        // Treats the value as hundredths: 12345 gives 123.45 and 5 gives 0.05. Division by 100 is
        // always exact here, so setScale(2) needs no rounding mode.
        return BigDecimal.valueOf(data).divide(new BigDecimal(100)).setScale(2).toString();
    }
}
