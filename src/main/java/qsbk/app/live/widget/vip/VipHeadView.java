/*
 * Shows a round avatar with an optional VIP head overlay and sign badge, inflated from
 * layout_vip_head into this RelativeLayout. init reads the avatar size, badge size and two border
 * colours from XML attributes, falling back to defaults. Every image setter first calls
 * setLayoutParams(isVIP), which sets the circle border colour, the overlay and badge visibility,
 * and their sizes, and then loads the image into the avatar. The setters without a VIP flag treat
 * the user as non-VIP.
 */
package qsbk.app.live.widget.vip;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.core.util.AppHelper;
import qsbk.app.core.util.ScreenUtils;
import qsbk.app.live.R;

public class VipHeadView extends RelativeLayout {
    private SimpleDraweeView ivAvatar;
    private ImageView ivSign;
    private ImageView ivHead;
    private int mVSignWidth;
    private int mVSignHeight;
    private int mAvatarWidth;
    private int mAvatarHeight;
    private int vipBorderColor;
    private int borderColor;

    public VipHeadView(@NonNull Context context) {
        this(context, null);
    }

    public VipHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VipHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // These resource colours are only defaults; the styled attributes read below replace them
        // when they are set.
        vipBorderColor = getContext().getResources().getColor(R.color.vip_head);
        borderColor = getContext().getResources().getColor(R.color.white);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_vip_head, this, true);
        ivAvatar = view.findViewById(R.id.vip_avatar_view);
        ivHead = view.findViewById(R.id.vip_head_view);
        ivSign = view.findViewById(R.id.vip_v_sign_view);

        // When attrs is null, as with the one-argument constructor, each read below returns its
        // default unless the theme supplies that attribute.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.VipHeadView, 0, 0);

        // The avatar defaults to a 66dp square.
        mAvatarHeight = (int) typedArray.getDimension(R.styleable.VipHeadView_avatarHeight, ScreenUtils.dp2Px(66));
        mAvatarWidth = (int) typedArray.getDimension(R.styleable.VipHeadView_avatarWidth, ScreenUtils.dp2Px(66));

        // A default badge size of 0 makes setLayoutParams hide the badge even for VIP users.
        mVSignWidth = (int) typedArray.getDimension(R.styleable.VipHeadView_vipSignWidth, 0);
        mVSignHeight = (int) typedArray.getDimension(R.styleable.VipHeadView_vipSignHeight, 0);

        vipBorderColor = typedArray.getColor(R.styleable.VipHeadView_vipBorderColor, vipBorderColor);
        borderColor = typedArray.getColor(R.styleable.VipHeadView_borderColor, borderColor);
        // Recycled only after the last read, because a recycled TypedArray can no longer be used.
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setImageResource(int resId) {
        setImageResource(resId, false);
    }

    public void setImageResource(int resId, boolean isVIP) {
        setLayoutParams(isVIP);
        ivAvatar.setImageResource(resId);
    }

    public void setImageURI(String uri) {
        setImageURI(uri, false);
    }

    public void setImageURI(String uri, boolean isVIP) {
        setLayoutParams(isVIP);
        ivAvatar.setImageURI(uri);
    }


    public void setBlurImageURI(String uri,boolean isVIP){
        setLayoutParams(isVIP);
        // Blurred loading goes through the app's image provider instead of the avatar's own
        // setImageURI.
        AppHelper.getInstance().getImageProvider().loadBlurImage(ivAvatar,uri,5,20);
    }

    public void setLayoutParams(boolean isVIP) {
        // Reusing the hierarchy's existing rounding params keeps its other settings; only when
        // there are none does it start from a plain circle.
        RoundingParams params = ivAvatar.getHierarchy().getRoundingParams();
        if (params == null) {
            params = RoundingParams.asCircle();
        }
        if (isVIP) {
            ivHead.setVisibility(VISIBLE);
            params.setBorderColor(vipBorderColor);
        } else {
            ivHead.setVisibility(GONE);
            params.setBorderColor(borderColor);
        }
        // Setting the params back on the hierarchy is what applies the new border colour.
        ivAvatar.getHierarchy().setRoundingParams(params);


        // The avatar size is reapplied on every call, so it always matches the attribute values.
        LayoutParams layoutParams = (LayoutParams) ivAvatar.getLayoutParams();
        layoutParams.height = mAvatarHeight;
        layoutParams.width = mAvatarWidth;
        ivAvatar.setLayoutParams(layoutParams);

        // The badge shows only for VIP users with both dimensions positive; for example, width 20
        // and height 0 hide it.
        if (mVSignWidth <= 0 || mVSignHeight <= 0 || !isVIP) {
            ivSign.setVisibility(GONE);
        } else {
            ivSign.setVisibility(VISIBLE);
            layoutParams = (LayoutParams) ivSign.getLayoutParams();
            layoutParams.height = mVSignHeight;
            layoutParams.width = mVSignWidth;
            ivSign.setLayoutParams(layoutParams);
        }
    }

}
