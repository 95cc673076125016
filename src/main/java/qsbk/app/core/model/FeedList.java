package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;

/** The saved logins, as LoginDataManager stores them. */
public class FeedList implements Serializable {
    public List<FeedItem2> feeds;
}
