/*
 * Holds one gift limit entry; GiftData keeps these in gb, gc, ga and gv.
 */
package qsbk.app.core.model;

public class GiftLimit {
	//规则
	public String r;
	public String m;
	public int f;
	public int l;
	public float s;
}
