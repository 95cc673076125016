/*
 * Callbacks for beauty settings: filter, effect and face shape choices, and level changes for red,
 * blur, color, cheek thinning and eye enlarging, several with a which selector.
 */
package qsbk.app.live.render;

/**
 * 美颜相关回调
 */
public interface BeautyListener {
    void onFilterSelected(String filterName);

    void onEffectItemSelected(String effectName);

    void onRedLevelSelected(int which, int level);

    void onBlurLevelSelected(int level);

    void onColorLevelSelected(int which, int level);

    void onFaceShapeLevelSelected(int which, int level);

    void onFaceShapeSelected(int faceShapeStyle);

    void onCheekThinSelected(int which, int level);

    void onEnlargeEyeSelected(int which, int level);
}
