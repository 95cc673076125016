package qsbk.app.core.model;

import java.io.Serializable;

/** A noble level's price for the first purchase and for a renewal, each with its present text. */
public class NoblePrice implements Serializable {
    public int first;
    public String first_present;
    public int renew;
    public String renew_present;
}
