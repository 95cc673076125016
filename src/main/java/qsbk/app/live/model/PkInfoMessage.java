/*
 * Flat PK payload: shared fields first, then two parallel groups prefixed i and r with matching
 * names, types, score objects and OnlineUser lists, followed by several trailing counters.
 */
package qsbk.app.live.model;

import java.util.List;

public class PkInfoMessage extends LiveBaseContent{
    public int ps;
    public long r;
    public String c;
    public int ty;

    public long ii;
    public String in;
    public String ia;
    public int im;
    public long iv;
    public long iw;
    public PkScore ift;
    public long ir;
    public long is;
    public long ip;
    public List<OnlineUser> il;

    public long ri;
    public String rn;
    public String ra;
    public int rm;
    public long rv;
    public long rw;
    public PkScore rft;
    public long rr;
    public long rs;
    public long rp;
    public List<OnlineUser> rl;

    public int pr;
    public long vs;
    public long vu;

    public int ict;
    public int rct;
    public int pl;

    /**
     * Non-static inner class, so every instance has to be created with an enclosing PkInfoMessage.
     */
    public class PkScore {
        public int ms;
        public int ss;
    }
}
