// Stand-in for the Google Mobile Ads native templates (no ad server here).
package com.google.android.ads.nativetemplates;

import android.graphics.drawable.ColorDrawable;

/** Colours a TemplateView applies; null leaves the layout's own. */
public class NativeTemplateStyle {

    ColorDrawable mainBackgroundColor;
    ColorDrawable callToActionBackgroundColor;

    private NativeTemplateStyle() {}

    public static class Builder {

        private final NativeTemplateStyle style = new NativeTemplateStyle();

        public Builder withMainBackgroundColor(ColorDrawable color) {
            style.mainBackgroundColor = color;
            return this;
        }

        public Builder withCallToActionBackgroundColor(ColorDrawable color) {
            style.callToActionBackgroundColor = color;
            return this;
        }

        public NativeTemplateStyle build() {
            return style;
        }
    }
}
