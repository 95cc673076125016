package qsbk.app.live.model;

/**
 * 家族成员：u 用户 id，s 来源，p 平台 id，n 昵称，a 头像，l 等级，f 声望。
 */
public class FamilyMemberData {
    public long u;
    public long s;
    public long p;
    public String n;
    public String a;
    public int l;
    public long f;
}
