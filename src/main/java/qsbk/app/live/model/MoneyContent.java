/*
 * Payload with gift id gd, an int amount mn that MoneyMessage divides by 100, and two strings.
 */
package qsbk.app.live.model;

public class MoneyContent extends LiveBaseContent {
    public long gd;
    public int mn;
    public String b;
    public String r;
}
