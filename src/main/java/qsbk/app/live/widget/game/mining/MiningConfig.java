/*
 * Holds the mining game settings that MiningGameView parses from the config response: balances,
 * free draw counts, costs and tip texts for each mine, page links, and the silver and gold mine
 * item lists. Each successful load replaces the whole instance.
 */
package qsbk.app.live.widget.game.mining;

import java.util.List;

public class MiningConfig {
    public long coin;
    /**
     * Left at -1 until a response sets it; MiningGameView shows this balance only when it is 0 or
     * more, so -1 leaves the display unchanged.
     */
    public long package_coin = -1; // 默认为-1
    public int s_free_cnt; // 白银矿藏免费次数
    public int g_free_cnt; // 黄金矿藏免费次数
    public int s_cost; // 白银矿藏单次消耗
    public int g_cost; // 黄金矿藏单次消耗
    public MineInfo s_mine_info; // 白银矿藏
    public MineInfo g_mine_info; // 黄金矿藏

    public String s_cost_tips; // 白银矿藏消耗提示文案
    public String g_cost_tips; // 黄金矿藏消耗提示文案
    public String big_url; // 开奖记录
    public String my_url;
    public String s_free_toast; // 白银矿藏免费挖矿次数提示
    public String g_free_toast; // 黄金矿藏免费挖矿次数提示

    // 为1时显示黄金矿藏
    public int show_g;

    /**
     * mine_tp is the key that the view stores as a tab tag and compares with its selected box id.
     */
    public class MineInfo {
        public String mine_tp;
        public long round_id;
        public List<MineItem> items;
    } // MineInfo

    public class MineItem {
        public long g;
        public String n; // 奖励名称
        public int c;
        public String gi;
        public int i;
        public int big;
    } // MineItem
}
