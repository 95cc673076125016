/*
 * Describes one gift as read from JSON and carried as Serializable. The isXxx checks read the type
 * code in s, and isDoodleGift reads gr. Equality and hashing both use the id gd alone, so two
 * instances with the same id but different price or selection state count as the same gift in sets
 * and maps.
 */
package qsbk.app.core.model;

import android.animation.AnimatorSet;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GiftData implements Serializable {

    //礼物id
    public long gd;
    //分区id
    public long classify_id;
    //礼物名称
    public String gn;
    public String ig;
    public String rurl;
    //礼物类型：0普通 1红包 2免费 6透明H5 7普通H5 10魔盒
    public int s;
    //是否选择的
    public boolean selected;
    public int pgd;
    //是否能批量
    public boolean cb;
    public int l;
    public GiftLimit[] gb;
    /**
     * Gson fills this from either the desc key or the de key.
     */
    @SerializedName(alternate = "de", value = "desc")
    public String desc;
    public String tb;
    public String svga;
    public GiftLimit[] gc;
    //群送礼限制
    public GiftLimit[] ga;
    public GiftLimit gv;
    //渲染方式 0-默认系统 1-自渲染
    public int gr;
    //失效时间
    public long e;
    public String toast;
    public long c;

    //current price;
    public long pr;
    public long pp;

    /**
     * Transient, so Java serialization skips it, and Gson leaves it out by default.
     */
    public transient AnimatorSet mAnimator;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj != null && GiftData.class == obj.getClass()) {
            GiftData other = (GiftData) obj;
            return gd == other.gd;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR of its high and low halves.
        return (int) (this.gd ^ (this.gd >>> 32));
    }

    public boolean isDoodleGift() {
        return gr == 1;
    }

    public boolean isNormalGift() {
        return s == 0;
    }

    public boolean isRedEnvelope() {
        return s == 1;
    }

    public boolean isFreeGift() {
        return s == 2;
    }

    public boolean isWebTransparent() {
        return s == 6;
    }

    public boolean isWebNormal() {
        return s == 7;
    }

    public boolean isMagicBox() {
        return s == 10;
    }

    public long getId() {
        return gd;
    }

    public long getPrice() {
        return pr;
    }

    public String getName() {
        return gn;
    }

    public String getWebUrl() {
        return rurl;
    }

    public boolean isClickJumpGift() {
        return isRedEnvelope() || isWebTransparent() || isWebNormal();
    }

    public long getExpr() {
        return e;
    }

    /**
     * Every condition must hold: e.g. selected true, cb true, l 0, ga null and a gv whose r is
     * empty gives true, while a non-null ga alone gives false.
     */
    public boolean canGroupSend() {
        // 满屏礼物不支持群聊和一起赠送
        return selected && cb && l == 0 && ga == null && (gv == null || TextUtils.isEmpty(gv.r));
    }
}
