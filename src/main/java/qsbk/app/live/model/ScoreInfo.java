/*
 * ScoreMessage stores level in k, label in s, weight in t, rate in l and count in i.
 */
package qsbk.app.live.model;

/**
 * 直播间积分信息对象
 *
 */
public class ScoreInfo extends LiveBaseContent {
    public int k;


    public String s;

    public double t;

    public double l;

    public int i;


}
