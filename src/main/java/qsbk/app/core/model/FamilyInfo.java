package qsbk.app.core.model;

import java.io.Serializable;

/** The family a user belongs to: family id, level and badge text. */
public class FamilyInfo implements Serializable {
    public long fid;
    public int fl;
    public String b;
}
