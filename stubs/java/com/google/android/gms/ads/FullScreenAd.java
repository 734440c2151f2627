// Stand-in for Google Mobile Ads (no ad server here): what the app-open and interstitial ads share.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public abstract class FullScreenAd {

    private FullScreenContentCallback fullScreenContentCallback;

    /** Answers a load on the main looper: the ad when a test set the stand-in to fill, else no fill. */
    protected static <A> void answerLoad(A ad, Consumer<A> onLoaded, Consumer<LoadAdError> onFailed) {
        final boolean fill = MobileAds.isFill();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fill) {
                onLoaded.accept(ad);
            } else {
                onFailed.accept(new LoadAdError(3, "No fill."));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    /** Reports the ad as shown, then as dismissed; nothing is drawn. */
    public void show(Activity activity) {
        final FullScreenContentCallback callback = fullScreenContentCallback;
        if (callback == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            callback.onAdShowedFullScreenContent();
            handler.post(callback::onAdDismissedFullScreenContent);
        });
    }
}
