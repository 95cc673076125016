/*
 * Exchange payload: ExchangeMessage fills t, s, g.i, n and p, and leaves a and gf unset.
 */
package qsbk.app.live.model;

public class ExchangeContent extends LiveEmptyPayload {

    public IdHolder g;//礼物
    public long t;
    public long s;//来源
    public long n;//数量
    public long p;//价格
    public long a;
    public DoodleData gf;

}
