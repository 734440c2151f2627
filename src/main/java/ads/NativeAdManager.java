/*
 * Keeps one native ad in a process-wide singleton and binds it into the exit dialog layout. loadAd
 * requests an ad only when none is held and stores the ad through onNativeAdLoaded. createAdView
 * inflates the layout, registers its asset views with the NativeAdView, and fills the headline,
 * body, call-to-action and either the icon or the media from the ad. Every createAdView call
 * reuses the same ad until clearAd destroys it, which lets the next loadAd fetch a replacement.
 */
package ads;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.belritro.recipe.MyApplication;
import com.belritro.recipe.R;
import app.util.LogUtil;

public class NativeAdManager {

  private static NativeAdManager instance = null;

  public static synchronized NativeAdManager getInstance() {
    if (instance == null) {
      instance = new NativeAdManager();
    }
    return instance;
  }

  private NativeAd nativeAd;

  private NativeAdManager() {}

  public View createAdView(LayoutInflater inflater) {
    // Returns null until loadAd() has delivered an ad, so callers must handle a missing view.
    if (nativeAd == null) {
      return null;
    }

    // Inflated with no parent, so the caller must attach the returned view. The cast requires the
    // layout's root to be a NativeAdView.
    NativeAdView adView = (NativeAdView) inflater
            .inflate(R.layout.exit_dialog_layout, null);
    // The getters used below read back these registrations, so each branch depends on the ids
    // found here.
    adView.setHeadlineView(adView.findViewById(R.id.tv_ad_title));
    adView.setBodyView(adView.findViewById(R.id.tv_ad_subtitle));
    adView.setIconView(adView.findViewById(R.id.iv_ad_icon));
    adView.setCallToActionView(adView.findViewById(R.id.btn_ad_action));
    adView.setMediaView(adView.findViewById(R.id.media_view));

    adView.setNativeAd(nativeAd);

    // findViewById yields null for a missing id, which fails instanceof, so a layout without that
    // view is skipped instead of crashing.
    if (adView.getHeadlineView() instanceof TextView) {
      ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
      ((TextView) adView.getHeadlineView()).setTextColor(0xFF675860);
    }
    if (adView.getBodyView() instanceof TextView) {
      ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
      ((TextView) adView.getBodyView()).setTextColor(0xFF675860);
    }
    if (adView.getMediaView() != null) {
      adView.getMediaView().setImageScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    // With no call-to-action the button is made INVISIBLE, which keeps its space in the layout.
    if (nativeAd.getCallToAction() == null) {
      if (adView.getCallToActionView() != null) {
        adView.getCallToActionView().setVisibility(View.INVISIBLE);
      }
    } else {
      if (adView.getCallToActionView() != null) {
        adView.getCallToActionView().setVisibility(View.VISIBLE);
      }
      ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
    }

    CardView iconCard = adView.findViewById(R.id.card_icon);
    // With no icon, the icon card and icon view are removed with GONE and the media view shows the
    // ad's media content instead. With an icon, media content is not set on the media view.
    if (nativeAd.getIcon() == null) {
      iconCard.setVisibility(View.GONE);
      if (adView.getIconView() != null) {
        adView.getIconView().setVisibility(View.GONE);
      }

      if (adView.getMediaView() != null) {
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());
      }
    } else {
      iconCard.setVisibility(View.VISIBLE);
      if (adView.getIconView() instanceof ImageView) {
        ((ImageView) adView.getIconView()).setImageDrawable(
                ((nativeAd.getIcon()).getDrawable()));
        adView.getIconView().setVisibility(View.VISIBLE);
      }
    }

    return adView;
  }

  public void loadAd() {
    // A held ad blocks new requests. A failed load leaves the field null, so the next call tries
    // again.
    if (nativeAd != null) {
      return;
    }

    AdLoader adLoader = new AdLoader.Builder(MyApplication.instance, "YOUR_NATIVE_AD_UNIT_ID")
            .forNativeAd(ad -> {
              onNativeAdLoaded(ad);
            })

            .withAdListener(new AdListener() {
              @Override
              public void onAdFailedToLoad(LoadAdError loadAdError) {
                LogUtil.info("NativeAd onAdFailedToLoad code = " + loadAdError.getCode());
                nativeAd = null;
              }
            })

            .build();
    adLoader.loadAd(new AdRequest.Builder().build());
  }

  private void onNativeAdLoaded(NativeAd ad) {
    nativeAd = ad;
  }

  /**
   * Destroys the held ad. The field is nulled in every case, so loadAd will request a new one.
   */
  public void clearAd() {
    if (nativeAd != null) {
      nativeAd.destroy();
    }
    nativeAd = null;
  }
}
