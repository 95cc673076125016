/*
 * Error content whose numeric code sits in field e and is returned by getErrorCode.
 */
package qsbk.app.live.model;

public class LiveErrorContent extends LiveBaseContent {

    public int e;

    public int getErrorCode() {
        return e;
    }

}
