// Stand-in for Google Mobile Ads (no ad server here).
package com.google.android.gms.ads.nativead;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

/** The stand-in's native ad: plain text fields and a flat-colour icon, no media. */
public class NativeAd {

    private final Image icon = new Image(new ColorDrawable(Color.GRAY));

    /**
     * These are fixed strings here, while the library's values come from the served ad and may be
     * null.
     */
    public String getHeadline() {
        return "Ad";
    }

    public String getBody() {
        return "Ad body";
    }

    public String getCallToAction() {
        return "Open";
    }

    public Image getIcon() {
        return icon;
    }

    public MediaContent getMediaContent() {
        return null;
    }

    /** Nothing is held that needs releasing. */
    public void destroy() {}

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public static class Image {

        private final Drawable drawable;

        Image(Drawable drawable) {
            this.drawable = drawable;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
