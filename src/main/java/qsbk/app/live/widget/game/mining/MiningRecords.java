/*
 * Plain data holder with an int and two lists of MiningRecord, a non-static inner class of string,
 * long and int fields.
 */
package qsbk.app.live.widget.game.mining;

import java.util.List;

public class MiningRecords {
    public int itv_ts;
    public List<MiningRecord> g_records;
    public List<MiningRecord> s_records;

    public class MiningRecord{
        public String dt;
        public String img;
        public String gn;
        public long gid;
        public String ua;
        public String un;
        public int gc;
    }
}
