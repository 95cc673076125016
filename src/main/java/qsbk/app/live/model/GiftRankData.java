package qsbk.app.live.model;

import java.io.Serializable;

/**
 * 礼物榜/贵族榜一行：p 平台 id，b 用户 id，s 来源，n 昵称，a 头像（t 为头像模板），l 等级，
 * la 主播等级，fl 家族等级，d 家族徽章，nl 贵族等级，nj 神秘人（1），c 礼物数，r 排名。
 */
public class GiftRankData implements Serializable {
    public long p;
    public long b;
    public long s;
    public String n;
    public String a;
    public String t;
    public int l;
    public int la;
    public int fl;
    public String d;
    public int nl;
    public int nj;
    public long c;
    public int r;

    public GiftRankData() {
    }
}
