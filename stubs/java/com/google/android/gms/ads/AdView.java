// Stand-in for Google Mobile Ads (no ad server here).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Banner slot: shows nothing, answers each load through its AdListener. */
public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Drops the listener, so a load still on its way reaches nobody. */
    public void destroy() {
        adListener = null;
    }

    /**
     * No ad size or ad unit ID is checked here, unlike the library, which throws when they are
     * unset before loading.
     */
    public void loadAd(AdRequest request) {
        final boolean fill = MobileAds.isFill();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener == null) {
                return;
            }
            if (fill) {
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
            }
        });
    }
}
