/*
 * Loads a native ad for a given unit id, wraps it in the native templates library's TemplateView,
 * and hands the finished view to a callback. requestNativeAd and loadNativeAd start an AdLoader.
 * For each delivered ad, deliverView checks that the context is still usable and calls
 * createTemplateView with a white background. createTemplateView picks the medium or small layout
 * by templateType and applies the colours. Failed loads are only logged, so the callback never
 * runs for them. The context and template type are fixed at construction.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.belritro.recipe.R;
import app.util.LogUtil;

public class NativeTemplateLoader {

  public interface TemplateCallback
  {
    void onViewReady(View templateView);
  }

  private Context context;

  /**
   * Matched exactly against "medium_template" and "small_template"; any other value inflates no
   * layout into the template.
   */
  private String templateType;

  public NativeTemplateLoader(Context context, String templateType)
  {
    this.context = context;
    this.templateType = templateType;
  }
  
  private void deliverView(NativeTemplateLoader.TemplateCallback callback, NativeAd nativeAd)
  {
    // A null context or a finishing Activity drops the ad without calling back, so no view is
    // built for a screen that is closing.
    if (this.context == null) {
      return;
    }
    if ((this.context instanceof Activity)) {
      if (((Activity)this.context).isFinishing()) {
        return;
      }
    }
    // The colour argument is a colour resource id, resolved through getResources().getColor, not
    // an ARGB value.
    View templateView = createTemplateView(nativeAd, R.color.white);
    if ((callback != null) && (templateView != null)) {
      // Exceptions from the callback are caught and logged here, so they do not propagate into the
      // AdLoader's delivery.
      try
      {
        callback.onViewReady(templateView);
      }
      catch (Exception e)
      {
        e.printStackTrace();
        LogUtil.error(e.getMessage(), e);
      }
    }
  }

  public View createTemplateView(NativeAd nativeAd, int color)
  {
    if (nativeAd != null)
    {
      TemplateView template = new TemplateView(this.context);
      if ("medium_template".equals(this.templateType)) {
        LayoutInflater.from(this.context).inflate(R.layout.gnt_medium_template_view, template);
      } else if ("small_template".equals(this.templateType)) {
        LayoutInflater.from(this.context).inflate(R.layout.gnt_small_template_view, template);
      }
      NativeTemplateStyle templateStyle = new NativeTemplateStyle.Builder()
              .withCallToActionBackgroundColor(new ColorDrawable(context.getResources().getColor(R.color.color_0099ff)))
              .withMainBackgroundColor(new ColorDrawable(context.getResources().getColor(color))).build();
      // findViews is called only when the template has not yet located its NativeAdView after
      // inflation.
      if (template.getNativeAdView() == null) {
        template.findViews();
      }
      NativeAdView nativeAdView = template.getNativeAdView();
      nativeAdView.setBackgroundColor(context.getResources().getColor(color));
      template.setStyles(templateStyle);
      template.setNativeAd(nativeAd);
      template.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.MATCH_PARENT));
      return template;
    }
    // A null ad yields null, which makes deliverView skip the callback.
    return null;
  }

  public void loadNativeAd(final String adUnitId, final NativeTemplateLoader.TemplateCallback callback)
  {
    final AdLoader adLoader = new AdLoader.Builder(this.context, adUnitId)
            .forNativeAd(ad -> deliverView(callback, ad))
            .withAdListener(new AdListener() {
              @Override
              public void onAdFailedToLoad(LoadAdError loadAdError) {
                LogUtil.info("NativeAd onAdFailedToLoad code = " + loadAdError.getCode());
              }
            })
            .build();

    adLoader.loadAd(new AdRequest.Builder().build());
  }

  /**
   * Always returns true whatever the load outcome; results arrive only through the callback.
   */
  public boolean requestNativeAd(String adUnitId, NativeTemplateLoader.TemplateCallback callback) {
    loadNativeAd(adUnitId, callback);
    return true;
  }
}
