/*
 * Task payload. TaskMessage reads r as red dot state, d as menu tips, p as icon type and t as
 * countdown.
 */
package qsbk.app.live.model;

public class TaskContent extends LiveBaseContent {
    public int r;

    public String d;

    public String p;

    public long t;
}
