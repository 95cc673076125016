/*
 * Compound view showing a user's name, a looping live-status frame animation from assets, and a
 * background image. setUserInfo sets the name, starts the animation on a later pass of the view's
 * queue, and, when a URL is given, loads the image through a Fresco controller. Once the final
 * image is set, startTransform is called on the background view with a top-anchored and a
 * bottom-anchored crop type. Detaching stops that transform.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;

import qsbk.app.core.widget.FrameAnimationView;
import qsbk.app.live.R;

public class UserLiveView extends RelativeLayout {

    FrameAnimationView liveing;

    TextView name;

    TransformImageView userBg;

    public UserLiveView(Context context) {
        this(context, null);
    }

    public UserLiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        View view = View.inflate(getContext(), R.layout.user_live_view, this);

        name = view.findViewById(R.id.name);
        userBg = view.findViewById(R.id.user_bg);

        liveing = view.findViewById(R.id.living);
        // The animation is configured here but only started by setUserInfo.
        liveing.setFramesInAssets("user_living");
        liveing.setFillAfter(true);
        liveing.loop(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (userBg != null) {
            userBg.stopTransform();
        }
    }

    public void setUserInfo(String nickName, String bgUrl) {
        name.setText(nickName);
        //播放帧动画
        liveing.post(new Runnable() {
            @Override
            public void run() {
                liveing.play();
            }
        });
        //设置背景图片
        if (!TextUtils.isEmpty(bgUrl)) {
            // setOldController hands over the previous controller so a repeat call can reuse it;
            // an empty or null URL leaves the old image in place.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(bgUrl)).setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    // Runs only when the final image arrives, so a failed load never starts the
                    // transform.
                    userBg.startTransform(new TopCropScaleType(), new BottomCropScaleType());
                }
            }).setOldController(userBg.getController()).build();
            userBg.setController(controller);
        }
    }

    /**
     * Cover scale anchored at the top: the larger of scaleX and scaleY fills the parent, centered
     * horizontally when height drives the scale. E.g. a 100x200 parent and a 100x100 child give
     * scaleX 1 and scaleY 2, so scale is 2, dx = 0.5*(100-200) = -50 and dy = top.
     */
    public static class TopCropScaleType extends ScalingUtils.AbstractScaleType {

        @Override
        public void getTransformImpl(Matrix m, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
            float scale;
            float dx, dy;
            if (scaleY > scaleX) {
                scale = scaleY;
                dx = parentRect.left + 0.5f * (parentRect.width() - childWidth * scale);
                dy = parentRect.top;
            } else {
                // When width drives the scale, the scaled width matches the parent, so the image
                // is pinned at the left and top edges.
                scale = scaleX;
                dx = parentRect.left;
                dy = parentRect.top;
            }
            m.setScale(scale, scale);
            // Translation is rounded by adding 0.5 and truncating to int, keeping the image on
            // whole pixels.
            m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }
    }

    /**
     * Same cover scale as TopCropScaleType, but anchored at the bottom so the scaled image's bottom
     * edge meets the parent's; a 200 px tall parent with a 400 px scaled image gives dy = -200.
     */
    public static class BottomCropScaleType extends ScalingUtils.AbstractScaleType {

        @Override
        public void getTransformImpl(Matrix m, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
            float scale;
            float dx;
            if (scaleY > scaleX) {
                scale = scaleY;
                dx = parentRect.left + 0.5f * (parentRect.width() - childWidth * scale);
            } else {
                scale = scaleX;
                dx = parentRect.left;
            }
            float dy = parentRect.top + (parentRect.height() - childHeight * scale);
            m.setScale(scale, scale);
            m.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }
    }
}
