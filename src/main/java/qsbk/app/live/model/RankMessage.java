/*
 * Live message returning the rank from its RankContent, or 0 if absent.
 */
package qsbk.app.live.model;

public class RankMessage extends LiveMessage{
    public RankContent m;

    public int getRank(){
        if (m != null)
            return m.r;

        return 0;
    }
}
