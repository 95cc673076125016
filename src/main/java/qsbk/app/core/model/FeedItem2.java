package qsbk.app.core.model;

import java.io.Serializable;

/**
 * A saved login (LoginDataManager): the account's user and token and how it signed in (type). Two
 * records are the same account when their users are.
 */
public class FeedItem2 implements Serializable {
    public long id;
    public int type;
    public User user;
    public String token;
    public long origin;
    public long origin_id;
    public long platform_id;

    public FeedItem2() {
    }

    public FeedItem2(User user, String token, int type) {
        this.user = user;
        this.token = token;
        this.type = type;
        if (user != null) {
            id = user.id;
            origin = user.getOrigin();
            origin_id = user.getOriginId();
            platform_id = user.getPlatformId();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FeedItem2)) {
            return false;
        }
        FeedItem2 other = (FeedItem2) o;
        return user != null ? user.equals(other.user) : other.user == null && origin == other.origin && origin_id == other.origin_id;
    }

    @Override
    public int hashCode() {
        return user != null ? user.hashCode() : 31 * Long.valueOf(origin).hashCode() + Long.valueOf(origin_id).hashCode();
    }
}
