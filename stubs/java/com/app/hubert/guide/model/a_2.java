// Stand-in for the NewbieGuide library's guide page, under the name the code calls it by
// (`model.a_2`; not served by any registry).
package com.app.hubert.guide.model;

import android.view.View;

public class a_2 extends GuidePage {
    public static a_2 newInstance() {
        return new a_2();
    }

    public a_2 addHighLightWithOptions(View view, HighLight.Shape shape, int round, b_2 options) {
        super.addHighLightWithOptions(view, shape, round, options);
        return this;
    }

    public a_2 addHighLightWithOptions(View view, HighLight.Shape shape, int round, int padding, b_2 options,
                                       int left, int top, int right, int bottom) {
        super.addHighLightWithOptions(view, shape, round, padding, options, left, top, right, bottom);
        return this;
    }

    @Override
    public a_2 setEverywhereCancelable(boolean cancelable) {
        super.setEverywhereCancelable(cancelable);
        return this;
    }

    @Override
    public a_2 setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        return this;
    }
}
