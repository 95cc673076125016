/*
 * One live-room entry: address, icon, name, a type ty compared with the TYPE constants, and a dot
 * flag.
 */
package qsbk.app.live.model;

/**
 * 得到直播间入口集合对象
 *
 */
public class EntranceItem {

    public static final int TYPE_TASK = 1;
    public static final int TYPE_WEB = 2;
    public static final int TYPE_FULL_WEB = 3;
    public static final int TYPE_MINING = 4;
    public static final int TYPE_LOTTERY = 5;
    public static final int TYPE_GOLD = 6;
    public static final int TYPE_GAME = 100;

    public String addr;
    public String icon;
    public String n;
    public int ty;
    public int dot;

    /**
     * Only dot == 1 counts; any other value, such as 0 or 2, hides the dot.
     */
    public boolean showDot() {
        return dot == 1;
    }
}
