package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;

/** A tab of the gift box: its id (6 is the bag), title, and the ids of its gifts in display order. */
public class GiftCategory implements Serializable {
    public long id;
    public String name;
    public List<Long> order;
}
