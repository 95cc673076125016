/*
 * A per-frame hook taking a texture and its size, returning an int.
 */
package qsbk.app.ye.videotools.callback;

public interface FrameCallback {
	int onDrawFrame(int texture, int width, int height);
}
