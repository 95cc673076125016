// Stand-in for the ShanYan one-key login SDK's sign-in page look (not served by any registry). The
// page never opens here (see OneKeyLoginManager), so the settings have nothing to style.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

/**
 * Every Builder setter drops its argument and returns the same builder, and build gives a new
 * config holding no settings, whereas the SDK's builder keeps each value for its sign-in page;
 * chained calls therefore compile and run but change nothing.
 */
public class ShanYanUIConfig {
    public static class Builder {
        public Builder setAuthBGImgPath(Drawable value) { return this; }
        public Builder setNavReturnImgPath(Drawable value) { return this; }
        public Builder setLogBtnImgPath(Drawable value) { return this; }
        public Builder setStatusBarColor(int value) { return this; }
        public Builder setLightColor(boolean value) { return this; }
        public Builder setAuthNavTransparent(boolean value) { return this; }
        public Builder setLogoHidden(boolean value) { return this; }
        public Builder setShanYanSloganHidden(boolean value) { return this; }
        public Builder setNavReturnBtnHeight(int value) { return this; }
        public Builder setNavReturnBtnWidth(int value) { return this; }
        public Builder setNavReturnBtnOffsetX(int value) { return this; }
        public Builder setNavText(String value) { return this; }
        public Builder setNumberBold(boolean value) { return this; }
        public Builder setNumberColor(int value) { return this; }
        public Builder setNumberSize(int value) { return this; }
        public Builder setNumFieldHeight(int value) { return this; }
        public Builder setNumFieldOffsetX(int value) { return this; }
        public Builder setNumFieldOffsetBottomY(int value) { return this; }
        public Builder setLogBtnWidth(int value) { return this; }
        public Builder setLogBtnHeight(int value) { return this; }
        public Builder setLogBtnText(String value) { return this; }
        public Builder setLogBtnTextColor(int value) { return this; }
        public Builder setLogBtnTextSize(int value) { return this; }
        public Builder setLogBtnTextBold(boolean value) { return this; }
        public Builder setLogBtnOffsetBottomY(int value) { return this; }
        public Builder setPrivacyTextSize(int value) { return this; }
        public Builder setPrivacyOffsetBottomY(int value) { return this; }
        public Builder setCheckBoxHidden(boolean value) { return this; }
        public Builder setOperatorPrivacyAtLast(boolean value) { return this; }
        public Builder setPrivacyGravityHorizontalCenter(boolean value) { return this; }
        public Builder setSloganHidden(boolean value) { return this; }
        public Builder setSloganTextSize(int value) { return this; }
        public Builder setSloganTextColor(int value) { return this; }
        public Builder setSloganOffsetBottomY(int value) { return this; }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return this; }
        public Builder setAppPrivacyOne(String name, String url) { return this; }
        public Builder setAppPrivacyTwo(String name, String url) { return this; }
        public Builder setPrivacyText(String a, String b, String c, String d, String e) { return this; }
        public Builder addCustomView(View view, boolean finishOnClick, boolean inTitleBar, ShanYanCustomInterface listener) { return this; }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig();
        }
    }
}
