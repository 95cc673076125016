/*
 * Content payload with one string field, d, which BackgroundMessage returns as its background
 * image.
 */
package qsbk.app.live.model;

public class BackgroundContent extends LiveBaseContent{
    public String d;
}
