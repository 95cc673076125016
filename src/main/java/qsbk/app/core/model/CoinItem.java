package qsbk.app.core.model;

import java.io.Serializable;

/** A red-envelope option: the coins it holds and how many envelopes they are split into. */
public class CoinItem implements Serializable {
    public long id;
    public long coin;
    public int size;
}
