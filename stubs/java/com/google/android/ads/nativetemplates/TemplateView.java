// Stand-in for the Google Mobile Ads native templates (no ad server here).
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belritro.recipe.R;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Shows a native ad in gnt_small_template_view or gnt_medium_template_view. The caller inflates
 * the template layout into this view, then findViews() picks up its parts.
 */
public class TemplateView extends FrameLayout {

    private NativeAdView nativeAdView;
    private TextView primaryView;
    private TextView secondaryView;
    private ImageView iconView;
    private Button callToActionView;
    private MediaView mediaView;

    public TemplateView(Context context) {
        super(context);
    }

    /** Looks up the template's views and registers them on its NativeAdView. */
    public void findViews() {
        nativeAdView = findViewById(R.id.gnt_native_ad_view);
        primaryView = findViewById(R.id.gnt_primary);
        secondaryView = findViewById(R.id.gnt_secondary);
        iconView = findViewById(R.id.gnt_icon);
        callToActionView = findViewById(R.id.gnt_cta);
        // Only the medium template has a media view.
        mediaView = findViewById(R.id.gnt_media_view);
        if (nativeAdView == null) {
            return;
        }
        nativeAdView.setHeadlineView(primaryView);
        nativeAdView.setBodyView(secondaryView);
        nativeAdView.setIconView(iconView);
        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setMediaView(mediaView);
    }

    public NativeAdView getNativeAdView() {
        return nativeAdView;
    }

    public void setStyles(NativeTemplateStyle styles) {
        if (styles.mainBackgroundColor != null && nativeAdView != null) {
            nativeAdView.setBackground(styles.mainBackgroundColor);
        }
        if (styles.callToActionBackgroundColor != null && callToActionView != null) {
            callToActionView.setBackground(styles.callToActionBackgroundColor);
        }
    }

    /**
     * Fewer assets are filled here than in the library's template, which also shows a star rating
     * and the store or advertiser; here only the headline, body, call to action, icon and media
     * are set.
     */
    public void setNativeAd(NativeAd nativeAd) {
        if (primaryView != null) {
            primaryView.setText(nativeAd.getHeadline());
        }
        if (secondaryView != null) {
            secondaryView.setText(nativeAd.getBody());
        }
        if (callToActionView != null) {
            if (nativeAd.getCallToAction() == null) {
                callToActionView.setVisibility(View.GONE);
            } else {
                callToActionView.setVisibility(View.VISIBLE);
                callToActionView.setText(nativeAd.getCallToAction());
            }
        }
        if (iconView != null) {
            if (nativeAd.getIcon() == null) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageDrawable(nativeAd.getIcon().getDrawable());
            }
        }
        if (mediaView != null) {
            mediaView.setMediaContent(nativeAd.getMediaContent());
        }
        if (nativeAdView != null) {
            nativeAdView.setNativeAd(nativeAd);
        }
    }
}
