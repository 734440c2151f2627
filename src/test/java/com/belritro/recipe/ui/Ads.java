/*
 * Resets ad state between tests. It turns ad fill off and uses reflection to reset the static
 * fields where the ad managers keep loaded ads, callbacks and singletons.
 */
package com.belritro.recipe.ui;

import com.google.android.gms.ads.MobileAds;

import java.lang.reflect.Field;

import ads.AppOpenAdManager;
import ads.InterstitialAdManager;
import ads.NativeAdManager;

/** Drops the ads the app keeps in static fields, so no loaded ad leaks into the next test. */
final class Ads {
    private Ads() {
    }

    static void reset() throws Exception {
        // With fill off, no later test gets an ad unless it turns fill back on.
        MobileAds.setFill(false);
        clear(InterstitialAdManager.class, "interstitialAd");
        clear(InterstitialAdManager.class, "callback");
        clear(AppOpenAdManager.class, "instance");
        clear(AppOpenAdManager.class, "isShowing");
        clear(NativeAdManager.class, "instance");
    }

    private static void clear(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A primitive boolean field cannot take null, so it gets false; every other field is set
        // to null.
        f.set(null, f.getType() == boolean.class ? (Object) false : null);
    }
}
