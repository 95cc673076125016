/*
 * Holds a single long m; ShareMessage uses it. It does not extend LiveBaseContent.
 */
package qsbk.app.live.model;

public class IdContent {

    public long m;
}
