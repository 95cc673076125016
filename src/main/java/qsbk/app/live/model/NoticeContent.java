/*
 * Payload holding a single title string t, which NoticeMessage sets.
 */
package qsbk.app.live.model;

public class NoticeContent extends LiveBaseContent{
    public String t;
}
