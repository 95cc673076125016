/*
 * Call settings: income, tips, cover, price options and current price, free card and hold flags, a
 * permission request and activities.
 */
package qsbk.app.live.model;

import java.util.List;

import qsbk.app.core.model.Activity;

/**
 * 通话设置信息封装实体类
 */

public class CallSettings {
    public double income;

    public String tips;

    /**
     * 封面
     */
    public String cover;

    /**
     * 价格档位
     */
    public List<String> price_range;

    public int my_price;

    /**
     * 价格提示
     */
    public String price_intro;

    public boolean allow_free_card;

    public String free_card_intro;

    public String date_tips;


    public PermissionRequest permission_req;

    public List<Activity> activities;

    public boolean callOnHold;

    /**
     * A non-static inner class, so each instance keeps a reference to an enclosing CallSettings.
     */
    public class PermissionRequest{
        public String txt;
        public String rdt_url;
    }

    public String callOnHoldIntro;
}
