// Stand-in for the beauty SDK's renderer (FaceUnity-style, native, can't be had): it keeps the
// beauty levels, filter and effect it is given, but without a licence (an empty auth pack, see
// BeautyAuthPack) it beautifies nothing: each camera frame's texture is passed on unchanged.
package qsbk.app.live.render;

import android.content.Context;

import qsbk.app.ye.videotools.callback.FrameCallback;

public class BeautyRenderer implements FrameCallback {
    private String mFilterName = "ziran";
    private float mBlurLevel, mColorLevel, mEnlargeEye, mCheekThin;

    private BeautyRenderer() {
    }

    public static class BeautyRendererBuilder {
        public BeautyRendererBuilder(String bundle, byte[] authPack, Context context) {
        }

        public BeautyRendererBuilder maxFaces(int maxFaces) {
            return this;
        }

        public BeautyRendererBuilder faceBeautyBundle(String bundle) {
            return this;
        }

        public BeautyRendererBuilder inputTextureType(int type) {
            return this;
        }

        public BeautyRendererBuilder createEGLContext(boolean create) {
            return this;
        }

        public BeautyRendererBuilder needReadBackImage(boolean readBack) {
            return this;
        }

        public BeautyRendererBuilder inputImageOrientation(int orientation) {
            return this;
        }

        public BeautyRenderer build() {
            return new BeautyRenderer();
        }
    }

    @Override
    public int onDrawFrame(int texture, int width, int height) {
        // Unlicensed: no beauty, the frame goes on as it came.
        return texture;
    }

    public void onSurfaceCreated() {
    }

    public void onSurfaceDestroyed() {
    }

    public void onEffectItemSelected(String effect) {
    }

    public void createItemAtIndex(String item, int index) {
        if (index == 1) {
            mFilterName = item;
        }
    }

    public void setBeautyRender(boolean on) {
    }

    public void setFilterName(String name) {
        mFilterName = name;
    }

    public String getFilterName() {
        return mFilterName;
    }

    public void setFaceBeautyBlurLevel(float level) {
        mBlurLevel = level;
    }

    public float getFaceBeautyBlurLevel() {
        return mBlurLevel;
    }

    public void setFaceBeautyColorLevel(float level) {
        mColorLevel = level;
    }

    public float getFaceBeautyColorLevel() {
        return mColorLevel;
    }

    public void setFaceBeautyEnlargeEye(float level) {
        mEnlargeEye = level;
    }

    public float getFaceBeautyEnlargeEye() {
        return mEnlargeEye;
    }

    public void setFaceBeautyCheekThin(float level) {
        mCheekThin = level;
    }

    public float getFaceBeautyCheekThin() {
        return mCheekThin;
    }
}
