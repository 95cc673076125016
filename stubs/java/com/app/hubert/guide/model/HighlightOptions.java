// Stand-in for the NewbieGuide library's highlight options (not served by any registry): the guide
// layout placed beside the highlight, what to draw over it, the listeners for taps on it, and
// whether its place is taken again at every use.
package com.app.hubert.guide.model;

import android.view.View;

import com.app.hubert.guide.listener.OnHighlightDrewListener;

/**
 * Holds the settings for one highlight, which are set only through its Builder. build() returns
 * that same object, so later setter calls on the builder still change it.
 */
public class HighlightOptions {
    RelativeGuide relativeGuide;
    OnHighlightDrewListener onHighlightDrewListener;
    View.OnClickListener onClickListener;
    View.OnTouchListener onTouchListener;
    boolean fetchLocationEveryTime;

    public RelativeGuide getRelativeGuide() {
        return relativeGuide;
    }

    public OnHighlightDrewListener getOnHighlightDrewListener() {
        return onHighlightDrewListener;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public View.OnTouchListener getOnTouchListener() {
        return onTouchListener;
    }

    public boolean isFetchLocationEveryTime() {
        return fetchLocationEveryTime;
    }

    public static class Builder {
        private final HighlightOptions mOptions;

        public Builder() {
            this(new HighlightOptions());
        }

        Builder(HighlightOptions options) {
            mOptions = options;
        }

        public Builder setRelativeGuide(RelativeGuide relativeGuide) {
            mOptions.relativeGuide = relativeGuide;
            return this;
        }

        public Builder setOnHighlightDrewListener(OnHighlightDrewListener listener) {
            mOptions.onHighlightDrewListener = listener;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            mOptions.onClickListener = listener;
            return this;
        }

        public Builder setOnTouchListener(View.OnTouchListener listener) {
            mOptions.onTouchListener = listener;
            return this;
        }

        public Builder isFetchLocationEveryTime(boolean everyTime) {
            mOptions.fetchLocationEveryTime = everyTime;
            return this;
        }

        public HighlightOptions build() {
            return mOptions;
        }
    }
}
