package qsbk.app.core.model;

import java.io.Serializable;

/** A market item's downloadable resource: id, url and md5. */
public class ItemDetail implements Serializable {
    public long i;
    public String r;
    public String m;
}
