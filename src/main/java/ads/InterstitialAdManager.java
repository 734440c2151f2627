/*
 * Holds one interstitial ad and one listener in static fields, so every caller shares the same ad
 * and callback. loadUnlessFirstRun is the loading entry point: it skips the first run by flipping
 * a stored "first" flag, and otherwise calls loadInterstitial. showInterstitial shows the held ad
 * on the top activity of ActivityStack and clears the ad reference once it is shown or fails. A
 * dismissal starts the next load directly. With no ad or no top activity, showInterstitial falls
 * back to loadUnlessFirstRun and returns false.
 */
package ads;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.belritro.recipe.MyApplication;
import app.attrs.ActivityStack;
import app.attrs.PrefsUtil;
import app.util.LogUtil;

public class InterstitialAdManager {

    private static InterstitialAd interstitialAd;

    /**
     * Set when a load is issued and read only by the load callbacks, to log how long the load
     * took.
     */
    private static long loadStartTime;

    private static InterstitialCallback callback;

    private static boolean loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(MyApplication.instance, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                super.onAdLoaded(ad);
                interstitialAd = ad;
                if (callback != null) {
                    callback.onLoaded();
                }
                LogUtil.info("admob ad loaded during time = " + (System.currentTimeMillis() - loadStartTime));
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                interstitialAd = null;
                if (callback != null) {
                    callback.onLoadFailed();
                }
                LogUtil.info("admob ad load failed during time = " + (System.currentTimeMillis() - loadStartTime));
            }
        });

        loadStartTime = System.currentTimeMillis();
        // Always true: it reports that a load was requested, not that it succeeded.
        return true;
    }

    /**
     * 首次运行时不加载插屏广告，从第二次运行开始加载
     */
    public static boolean loadUnlessFirstRun() {
        // The default of true makes a missing preference count as the first run; writing false
        // makes the next call load.
        boolean isFirst = PrefsUtil.getBoolean(MyApplication.instance, "first", true);
        if(isFirst) {
            PrefsUtil.putBoolean(MyApplication.instance, "first", false);
            return false;
        }
        return loadInterstitial();
    }

    public static boolean showInterstitial() {
        if(interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    if (callback != null) {
                        callback.onDismissed();
                    }
                    // Reloads directly through loadInterstitial, so the first-run check is
                    // bypassed after a dismissal.
                    loadInterstitial();

                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    // The failed ad is dropped, then the show ends as a dismissal.
                    interstitialAd = null;
                    onAdDismissedFullScreenContent();
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    if (callback != null) {
                        callback.onShown();
                    }
                    // Cleared as soon as the ad is on screen, so isLoaded turns false and a second
                    // showInterstitial cannot show the same ad again.
                    interstitialAd = null;
                }
            });

            // With no top activity the callback stays attached but nothing is shown, and control
            // falls through to the load path.
            if(ActivityStack.getInstance().getTopActivity() != null) {
                interstitialAd.show(ActivityStack.getInstance().getTopActivity());
                return true;
            }
        }

        // Reached when there is no ad or no activity to show it on. A load issued here replaces
        // any held ad once it arrives.
        loadUnlessFirstRun();
        return false;
    }

    public static boolean isLoaded() {
        return interstitialAd != null;
    }

    /**
     * Replaces any earlier listener. Null turns off notifications, because every call site checks
     * for null.
     */
    public static void setCallback(InterstitialCallback callback) {
        InterstitialAdManager.callback = callback;
    }

    /**
     * Callers subclass this and override what they need; onShown, onDismissed and onLoadFailed do
     * nothing by default.
     */
    public static class InterstitialCallback {

        public void onLoaded() {
            throw null;
        }

        public void onShown() {}

        public void onDismissed() {}

        public void onLoadFailed() {}
    }
}
