/*
 * Plain field holder; package_coin starts at -1 rather than 0.
 */
package qsbk.app.live.widget.game.mining;

public class MiningStatus {
    public long coin;
    public long package_coin = -1;
    public int s_free_cnt;
    public int g_free_cnt;
    public MiningConfig.MineItem draw_item;
}
