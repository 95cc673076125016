// Stand-in for the beauty SDK's licence pack (the FaceUnity-style SDK and its licence can't be had):
// there is no licence here, so the pack is empty and the renderer refuses to beautify.
package qsbk.app.live.render;

public class BeautyAuthPack {
    public static byte[] getAuthPack() {
        return new byte[0];
    }
}
