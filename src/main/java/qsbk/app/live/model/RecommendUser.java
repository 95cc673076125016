/*
 * Serializable, so it can travel as an intent extra, and it has no logic.
 */
package qsbk.app.live.model;

import java.io.Serializable;

import qsbk.app.core.model.User;

/**
 * 1v1 推荐主播：主播、标签、每分钟价格。
 */
public class RecommendUser implements Serializable {
    public User author;
    public String label;
    public long price;
}
