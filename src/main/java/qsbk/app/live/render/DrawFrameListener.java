/*
 * Callback invoked with a texture id when a frame is drawn.
 */
package qsbk.app.live.render;

/**
 * 绘制帧回调
 */
public interface DrawFrameListener {
    void onDrawFrame(int texId);
}
