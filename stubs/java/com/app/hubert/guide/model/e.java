// Stand-in for the NewbieGuide library's guide layout placement, under the name the code calls it
// by (`model.e`, with `e.a_2` for its margin info; not served by any registry).
package com.app.hubert.guide.model;

import android.view.View;
import android.view.ViewGroup;

public class e extends RelativeGuide {
    public static class a_2 extends MarginInfo {
    }

    public e(int layout, int gravity, int padding) {
        super(layout, gravity, padding);
    }

    protected void offsetMargin(a_2 marginInfo, ViewGroup viewGroup, View view) {
    }

    @Override
    protected final void offsetMargin(MarginInfo marginInfo, ViewGroup viewGroup, View view) {
        a_2 info = new a_2();
        info.leftMargin = marginInfo.leftMargin;
        info.topMargin = marginInfo.topMargin;
        info.rightMargin = marginInfo.rightMargin;
        info.bottomMargin = marginInfo.bottomMargin;
        info.gravity = marginInfo.gravity;
        offsetMargin(info, viewGroup, view);
        marginInfo.leftMargin = info.leftMargin;
        marginInfo.topMargin = info.topMargin;
        marginInfo.rightMargin = info.rightMargin;
        marginInfo.bottomMargin = info.bottomMargin;
        marginInfo.gravity = info.gravity;
    }
}
