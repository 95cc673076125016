package qsbk.app.core.model;

import java.io.Serializable;

/** A tab of the gift box. */
public class GiftCategory implements Serializable {
    public long id;
    public String name;
    public int order;
}
