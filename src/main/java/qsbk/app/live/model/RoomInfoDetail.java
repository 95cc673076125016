/*
 * Room detail that extends RoundStats with many short-named numeric and string fields, plus lists
 * of GameState and WinnerInfo.
 */
package qsbk.app.live.model;

import java.util.List;

public class RoomInfoDetail extends RoundStats {

    public long pc;

    public int sw;

    public int s;

    public int st;


    public long cs;

    public long d;

    public String ds;

    public String nd;

    public long c;

    public long ls;

    public long cr;

    public int i;

    public int mn;

    public int v;

    public List<GameState> p;

    public List<WinnerInfo> t;

    public long w;

    public long cp;

}
