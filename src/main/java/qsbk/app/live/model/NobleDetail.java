/*
 * NobleInfo reads nl as the level, ru and rt as the redirect, and b as the background.
 */
package qsbk.app.live.model;

/**
 * 直播间爵位信息对象
 *
 */
public class NobleDetail extends LiveBaseContent {

    public int nl;
    public String ru;
    public String b;
    public String rt;
}
