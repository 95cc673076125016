package qsbk.app.live.ui.guard;

/**
 * A row of a guard rank (an anchor's guards, or the month's guards): read from the rank replies by
 * their short keys.
 */
public class GuardRankData {
    /**
     * Avatar: the part that fills the "$" of the reply's avatar template.
     */
    public String a;
    /**
     * Name.
     */
    public String n;
    /**
     * User id, origin id and origin of the user, to open the user's page.
     */
    public long p;
    public long b;
    public long s;
    /**
     * User level, guard level.
     */
    public int l;
    public int il;
    /**
     * Intimacy with the anchor.
     */
    public long iy;
    /**
     * How many anchors the user guards.
     */
    public long ig;
    /**
     * Place in the rank (from 1).
     */
    public int r;
    /**
     * 1 for a mystery man: no levels shown, no page to open.
     */
    public int nj;
}
