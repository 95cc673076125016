package qsbk.app.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * Red envelopes in a live room: where the envelope badge sits, the least coins an envelope must hold
 * (globalMinCoin) and the least share per grab in percent (minPrecent), the coin options, and the
 * greeting templates.
 */
public class RedEnvelopesConfig implements Serializable {
    public String position;
    public long globalMinCoin;
    public int minPrecent;
    public List<CoinItem> items;
    public List<String> templates;
}
