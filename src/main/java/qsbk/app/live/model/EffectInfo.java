/*
 * Plain holder of a long i and a string r; EffectMessage reads r.
 */
package qsbk.app.live.model;

public class EffectInfo {
    public long i;
    public String r;
}
