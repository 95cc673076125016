/*
 * Queues effect image URLs from type-215 live messages and plays them one at a time as short
 * particle bursts from the comment-effect view. It also paints a color theme onto the room header
 * views. filterMessage adds URLs to mEffectUrls, and loadEffect takes them off one by one;
 * mLoadingEffect marks a running chain, so a new URL waits for it instead of starting a second
 * one. Each URL is fetched through getBitmap, shown by startAnimation, and then loadEffect runs
 * again. loadDecorData binds the header views once through initView, then loads theme images and
 * applies theme colors, logging any color that fails to parse.
 */
package qsbk.app.live.presenter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.concurrent.LinkedBlockingDeque;

import qsbk.app.core.image.ImageLoader;
import qsbk.app.core.model.ColorTheme;
import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ConfigManager;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;
import qsbk.app.live.animation.leonids.ParticleSystem;
import qsbk.app.live.model.EffectMessage;
import qsbk.app.live.model.LiveMessage;

public class DecorEffectOverlay extends LivePresenter {
    /**
     * Particle system of the latest effect. startAnimation replaces it each time, and
     * stopAnimation, detachActivity and adjustAnimation use it.
     */
    private ParticleSystem mParticleSystem;

    private View mEmitterView;

    private SimpleDraweeView iv_decor_bg;
    private View ll_live_user_info;
    private SimpleDraweeView iv_user_info_bg;
    private SimpleDraweeView iv_avatar_cover;
    private TextView tv_name;
    private TextView tv_online_user_count;
    private TextView btn_follow_anchor;

    /**
     * First-in, first-out queue of effect URLs still waiting to play. filterMessage adds only
     * non-empty URLs.
     */
    private LinkedBlockingDeque<String> mEffectUrls = new LinkedBlockingDeque<>();
    /**
     * Set by every loadEffect call. It is cleared when loadEffect finds the queue empty, or by
     * stopAnimation(true).
     */
    private boolean mLoadingEffect = false;

    //评论外框信息
    private String avatarBackground;
    /**
     * Looked up in the config template map under the theme's key. When it is non-empty, loadImage
     * puts each image URL in place of "$" in it.
     */
    private String template;

    public DecorEffectOverlay(Activity activity) {
        super(activity);
        mEmitterView = findViewById(R.id.live_comment_effect);
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        // Returns true for type 215, even when its URL is empty, and false for every other type.
        switch (message.getMessageType()) {
            case 215: {
                String decorEffectFrameUrl = ((EffectMessage) message).getEffectUrl();
                if (!TextUtils.isEmpty(decorEffectFrameUrl)) {
                    mEffectUrls.add(decorEffectFrameUrl);
                    // A running chain will poll this URL once its current effect ends, so a new
                    // chain starts only when none is running.
                    if (!mLoadingEffect) {
                        loadEffect();
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * loadEffect calls this with retry 1, so a failed fetch gets one more attempt before the chain
     * moves on. A null or recycled bitmap skips to the next URL without retrying.
     */
    private void getBitmap(final String effectUrl, final int retry) {
        AppHelper.getInstance().getImageProvider().getCacheBitmap(mActivity, effectUrl, new ImageLoader.BitmapCallback() {
            @Override
            public void call(Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled())
                    startAnimation(bitmap);
                else
                    loadEffect();
            }

            @Override
            public void fail() {
                if (retry > 0) {
                    getBitmap(effectUrl, retry - 1);
                } else {
                    loadEffect();
                }
            }
        });
    }

    private void loadEffect() {
        mLoadingEffect = true;
        // poll returns null on an empty queue; isEmpty treats that as empty, which ends the chain.
        String url = mEffectUrls.poll();
        if (!TextUtils.isEmpty(url)) {
            getBitmap(url, 1);
        } else {
            mLoadingEffect = false;
        }
    }

    /**
     * Emits from the bottom edge of mEmitterView into the large-gift layer. Emission stops after 5
     * s, and the next URL is polled 1 s later, so each effect holds the chain for about 6 s.
     */
    private void startAnimation(Bitmap bitmap) {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mParticleSystem = new ParticleSystem(mActivity, 15, bitmap, 1500)
                        .setAcceleration(0.00020f, 90)
                        .setInitialRotationRange(0, 30)
                        .setScaleRange(0.8f, 1f)
                        .setSpeedModuleAndAngleRange(0f, 0.1f, 0, 180);

                mParticleSystem.setParentViewGroup(mActivity.mLargeGiftAnimLayout);
                mParticleSystem.emitWithGravity(mEmitterView, Gravity.BOTTOM, 8);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Passing false stops emission but keeps the queue and the loading flag,
                        // so the chain carries on.
                        stopAnimation(false);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadEffect();
                            }
                        }, 1000);
                    }
                }, 1000 * 5);
            }
        });
    }

    /**
     * With true, pending URLs are also dropped and the flag is cleared. With false, only emission
     * stops.
     */
    public void stopAnimation(boolean fromNewActor) {
        if (mParticleSystem != null) {
            mParticleSystem.stopEmitting();
        }
        if (fromNewActor) {
            mEffectUrls.clear();
            mLoadingEffect = false;
        }
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        mEffectUrls.clear();

        if (mParticleSystem != null) {
            mParticleSystem.cancel();
        }
    }

    //显示外框效果
    public void loadDecorData(ColorTheme theme) {
        // A null theme changes nothing.
        if (theme != null) {
            initView();
            // If the config has no template map, the template from the previous call is kept.
            if (ConfigManager.instance().getTemplate() != null) {
                template = (String) ConfigManager.instance().getTemplate().get(theme.t);
            }
            avatarBackground = theme.a_bg;
            loadImage(iv_decor_bg, theme.b_bg);
            // The avatar cover is loaded only while the avatar view is visible.
            if (findViewById(R.id.iv_avatar).getVisibility() == View.VISIBLE) {
                loadImage(iv_avatar_cover, theme.a_fg);
            }
            // Deferred, so the header's width and height are read when the runnable runs rather
            // than now.
            layoutUserInfoBg();
            setTextColor(tv_name, theme.nc);
            setTextColor(tv_online_user_count, theme.ucc);
            setTextColor(btn_follow_anchor, theme.ftc);

            //设置关注按钮
            try {
                // A 12 dp rounded rectangle filled with theme.fbc. If parseColor throws, the
                // exception is logged and the button keeps its old background.
                GradientDrawable sd = new GradientDrawable();
                sd.setCornerRadius(ScreenUtils.dp2Px(12));
                sd.setShape(GradientDrawable.RECTANGLE);
                sd.setColor(Color.parseColor(theme.fbc));
                btn_follow_anchor.setBackgroundDrawable(sd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void setTextColor(TextView textView, String color) {
        try {
            // A color string that parseColor rejects is logged, and the view keeps its current
            // text color.
            textView.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void layoutUserInfoBg() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sizes the background image to the header container's current size, then clears
                // the container's own background so the image shows through.
                if (!TextUtils.isEmpty(avatarBackground)) {
                    ViewGroup.LayoutParams params = iv_user_info_bg.getLayoutParams();
                    params.width = ll_live_user_info.getWidth();
                    params.height = ll_live_user_info.getHeight();
                    iv_user_info_bg.setLayoutParams(params);
                    loadImage(iv_user_info_bg, avatarBackground);
                    ll_live_user_info.setBackgroundResource(R.color.transparent);
                }
            }
        });
    }

    private void loadImage(SimpleDraweeView imageView, String url) {
        if (!TextUtils.isEmpty(url)) {
            String imageUrl;
            // Example: template "img/$.png" with url "a1" gives "img/a1.png". String.replace
            // substitutes every "$".
            if (!TextUtils.isEmpty(template)) {
                imageUrl = template.replace("$", url);
            } else {
                imageUrl = url;
            }
            imageView.setVisibility(View.VISIBLE);
            // Each call sets a fresh hierarchy with FIT_XY, which stretches the image to the
            // view's bounds whatever its aspect ratio.
            imageView.setHierarchy(new GenericDraweeHierarchyBuilder(mActivity.getResources())
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY).build());
            imageView.setImageURI(Uri.parse(imageUrl));
        }
    }

    private void initView() {
        // A null iv_decor_bg means the views are not bound yet. All seven views, plus the
        // transparent container background, are set up together once.
        if (iv_decor_bg == null) {
            iv_decor_bg = (SimpleDraweeView) $(R.id.iv_decor_bg);
            ll_live_user_info = $(R.id.ll_live_user_info);
            iv_user_info_bg = (SimpleDraweeView) $(R.id.iv_user_info_bg);
            iv_avatar_cover = (SimpleDraweeView) $(R.id.iv_avatar_cover);
            tv_name = (TextView) $(R.id.tv_name);
            tv_online_user_count = (TextView) $(R.id.tv_online_user_count);
            btn_follow_anchor = (TextView) $(R.id.btn_follow_anchor);

            $(R.id.adjust_contain).setBackgroundResource(R.color.transparent);
        }
    }

    public void setVisibility(int visibility) {
        // Does nothing before loadDecorData has bound the views.
        if (iv_decor_bg != null) {
            iv_decor_bg.setVisibility(visibility);
        }
    }

    public void adjustAnimation() {
        // Only while a chain is running, hands the emitter view and bottom gravity to the current
        // particle system again.
        if (mLoadingEffect && mParticleSystem != null) {
            mParticleSystem.configureEmiter(mEmitterView, Gravity.BOTTOM);
        }
    }
}
