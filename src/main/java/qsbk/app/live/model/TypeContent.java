/*
 * Payload that adds one int t to the base content.
 */
package qsbk.app.live.model;

public class TypeContent extends LiveBaseContent {
    public int t;
}
