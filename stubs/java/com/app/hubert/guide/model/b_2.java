// Stand-in for the NewbieGuide library's highlight options, under the name the code calls them by
// (`model.b_2`, with `b_2.a_2` for their builder; not served by any registry).
package com.app.hubert.guide.model;

import android.view.View;

import b.b.a.a.b.c;

public class b_2 extends HighlightOptions {
    public static class a_2 extends HighlightOptions.Builder {
        public a_2() {
            super(new b_2());
        }

        @Override
        public a_2 setRelativeGuide(RelativeGuide relativeGuide) {
            super.setRelativeGuide(relativeGuide);
            return this;
        }

        @Override
        public a_2 setOnHighlightDrewListener(c listener) {
            super.setOnHighlightDrewListener(listener);
            return this;
        }

        @Override
        public a_2 setOnClickListener(View.OnClickListener listener) {
            super.setOnClickListener(listener);
            return this;
        }

        @Override
        public a_2 setOnTouchListener(View.OnTouchListener listener) {
            super.setOnTouchListener(listener);
            return this;
        }

        @Override
        public a_2 isFetchLocationEveryTime(boolean everyTime) {
            super.isFetchLocationEveryTime(everyTime);
            return this;
        }

        @Override
        public b_2 build() {
            return (b_2) super.build();
        }
    }
}
