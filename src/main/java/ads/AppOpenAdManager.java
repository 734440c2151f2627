/*
 * Keeps at most one app-open ad for the whole process, loads it through the Mobile Ads SDK and
 * shows it over an activity the caller passes in. getInstance hands out one lazily created
 * manager. loadAd stores the ad and its load time from the load callback. showAd goes ahead only
 * when isAvailable finds an ad younger than four hours and no show is in progress. A dismissal or
 * a failed show drops the ad and calls loadAd again, so the next showAd can find a fresh ad.
 */
package ads;

import android.app.Activity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.belritro.recipe.MyApplication;
import app.util.LogUtil;

import java.util.Date;

public class AppOpenAdManager {

  public interface AppOpenAdCallback {
    void onAdShown();
    void onAdDismissed();
  }

  /**
   * Static, so it is shared process-wide. It is set only once the SDK reports the ad on screen and
   * is cleared on dismissal; while it is true, showAd refuses and requests a load instead.
   */
  private static boolean isShowing = false;

  private static AppOpenAdManager instance = null;

  public static synchronized AppOpenAdManager getInstance() {
    if (instance == null) {
      instance = new AppOpenAdManager();
    }
    return instance;
  }

  private AppOpenAd appOpenAd = null;
  private AppOpenAd.AppOpenAdLoadCallback loadCallback;

  /**
   * Wall-clock milliseconds of the last successful load. It stays 0 before any load, but
   * isAvailable also needs a non-null ad, so 0 never counts as fresh.
   */
  private long loadTimeMillis = 0;

  private AppOpenAdManager() {}

  public void loadAd() {
    if (!isEnabled()) {
      return;
    }

    // Skips the request when a fresh ad is held. An ad older than four hours fails isAvailable, so
    // it is replaced by a new load.
    if (isAvailable()) {
      return;
    }

    loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
      @Override
      public void onAdLoaded(AppOpenAd ad) {
        appOpenAd = ad;
        loadTimeMillis = (new Date()).getTime();
      }

      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {
        appOpenAd = null;
      }
    };
    AdRequest request = createAdRequest();
    AppOpenAd.load(MyApplication.instance, "YOUR_APP_OPEN_AD_UNIT_ID",
      request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
  }

  public boolean showAd(Activity targetActivity, AppOpenAdManager.AppOpenAdCallback callback) {
    if (targetActivity == null) {
      return false;
    }

    if (!isEnabled()) {
      return false;
    }

    if (isShowing || !isAvailable()) {
      LogUtil.debug("Can not show ad.");
      // A refusal still starts a load so a later call may succeed; loadAd returns at once if a
      // fresh ad is already held.
      loadAd();
      return false;
    }
    LogUtil.debug("Will show ad.");

    FullScreenContentCallback fullScreenContentCallback =
      new FullScreenContentCallback() {
        @Override
        public void onAdDismissedFullScreenContent() {
          if (callback != null) {
            callback.onAdDismissed();
          }
          // The ad is cleared before loadAd runs so that isAvailable fails and the load is
          // actually requested instead of returning early.
          appOpenAd = null;
          isShowing = false;

          loadAd();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
          // A failed show ends as a dismissal: the ad is dropped, the caller told and a new one
          // requested.
          onAdDismissedFullScreenContent();
        }

        @Override
        public void onAdShowedFullScreenContent() {
          isShowing = true;
          if (callback != null) {
            callback.onAdShown();
          }
        }
      };

    // The callback is attached before show so that every show event reaches it.
    appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
    appOpenAd.show(targetActivity);
    return true;
  }

  private AdRequest createAdRequest() {
    return new AdRequest.Builder().build();
  }

  private boolean isLoadedWithin(long numHours) {
    // Example: loaded at 10,000,000 ms and checked at 24,400,000 ms gives 14,400,000, which equals
    // the limit for 4 hours and is not less, so an ad exactly four hours old counts as expired.
    long dateDifference = (new Date()).getTime() - loadTimeMillis;
    long numMilliSecondsPerHour = 3600000;
    return (dateDifference < (numMilliSecondsPerHour * numHours));
  }

  public boolean isAvailable() {
    return (appOpenAd != null && isLoadedWithin(4));
  }

  public boolean isEnabled() {
    return true;
  }
}
