/*
 * Summary list entry with five short-named int, long and string fields.
 */
package qsbk.app.live.model;

/**
 * <b>功能描述：</b>summarylist item<br>
 */

public class SummaryItem{

    public int m;

    public long p;

    public long n;

    public String de;

    public int d;

}
