/*
 * Plain public-field holder for an author's profile, counts, levels and badge; isFollwed starts
 * true.
 */
package qsbk.app.remix.model;

public class AuthorInfo {
    public long source_id;
    public String headurl;
    public String name;
    public String intro;
    public int fans_num;
    public int level;
    public int family_level;
    public int level_anchor;
    public long source;
    public String badge;
    public boolean isFollwed = true;
}
