package qsbk.app.live.model;

/**
 * 家族成员：u 用户 id，s 来源，p 平台 id，n 昵称，a 头像（t 为头像模板），l 等级，f 声望。
 */
public class FamilyMemberData {
    public long u;
    public long s;
    public long p;
    public String n;
    public String a;
    public String t;
    public int l;
    public long f;
}
