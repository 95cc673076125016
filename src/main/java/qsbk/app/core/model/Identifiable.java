/*
 * Contract for objects that expose a name, avatar, origin and origin id.
 */
package qsbk.app.core.model;

public interface Identifiable {
	public String getName();
	public String getAvatar() ;
	public long getOrigin();
	public long getOriginId();
}
