/*
 * Shows a list that mixes recommended-app rows with an ad slot. The constructor registers two row
 * layouts and requests a native ad, passing the adapter itself as the callback. When the ad view
 * arrives, onViewReady stores it in adView and rebinds every row so the ad slot can show it. App
 * rows show an icon, title and description, plus a button whose label and action depend on whether
 * the target package is installed.
 */
package com.belritro.recipe.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belritro.recipe.R;

import ads.NativeTemplateLoader;
import app.attrs.Analytics;
import app.util.InputUtil;
import common.DensityUtil;

public class AppRecommendAdapter extends BaseMultiItemQuickAdapter<AppRecommendAdapter.AppItem, BaseViewHolder> implements NativeTemplateLoader.TemplateCallback {
    NativeTemplateLoader adLoader;
    /**
     * Set only by onViewReady, so it is null until the ad has loaded; every ad row shares it.
     */
    View adView;

    public AppRecommendAdapter(Context context) {
        this.adLoader = new NativeTemplateLoader(context, "small_template");
        // Type 1 is an app row and type 2 an ad slot, matching the values AppItem.getItemType
        // returns.
        addItemType(1, R.layout.item_app_tuijian_layout);
        addItemType(2, R.layout.item_app_ad_layout);
        adLoader.requestNativeAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", this);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, AppItem appItem) {
        int type = appItem.getItemType();
        if (type == 1) {
            ImageView imageView = baseViewHolder.getView(R.id.app_icon);
            imageView.setImageResource(appItem.iconRes);
            // Icons get 4 dp of padding on every side, converted to pixels, except for the one
            // package checked below, which is drawn edge to edge.
            int padding = DensityUtil.dp2px(getContext(), 4);
            if ("com.belritro.famous.quotes".equals(appItem.packageName)) {
                padding = 0;
            }
            baseViewHolder.getView(R.id.app_icon).setPadding(padding, padding, padding, padding);
            ((TextView) baseViewHolder.getView(R.id.ad_title)).setText(appItem.title);
            ((TextView) baseViewHolder.getView(R.id.ad_descr)).setText(appItem.description);
            // The label is chosen at bind time, and onAppClick repeats the check on click, so the
            // action follows the install state at that moment.
            if (InputUtil.isAppInstalled(getContext(), appItem.packageName)) {
                Button button = baseViewHolder.getView(R.id.go_btn);
                button.setText("Open");
            } else {
                Button button = baseViewHolder.getView(R.id.go_btn);
                button.setText("Install");
            }
            baseViewHolder.getView(R.id.go_btn).setOnClickListener((view) -> {
                onAppClick(appItem, view);
            });
        } else if (type == 2) {
            ((ViewGroup) baseViewHolder.itemView).removeAllViews();
            // The row was emptied just above, so a recycled holder shows nothing until the ad
            // exists.
            if (adView == null) {
                return;
            }
            // A view can have only one parent and addView throws if it already has one, so the ad
            // is first detached from the row it was last bound to; with several ad rows only the
            // last one bound keeps it.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            ((ViewGroup) baseViewHolder.itemView).addView(adView);
        }

    }

    @Override
    public void onViewReady(View view) {
        adView = view;
        notifyDataSetChanged();
    }

    private void onAppClick(AppItem item, View view) {
        if (InputUtil.isAppInstalled(getContext(), item.packageName)) {
            InputUtil.openApp(getContext(), item.packageName);
        } else {
            InputUtil.openInStore(getContext(), item.packageName);
        }
        Analytics.getInstance().logEventWithParam("click_more_news_app", "packagename", item.packageName);
    }

    public static class AppItem implements MultiItemEntity {

        public String packageName;
        public String title;
        public String description;
        public @DrawableRes int iconRes;

        public AppItem(int iconRes, String title, String description, String packageName) {
            this.iconRes = iconRes;
            this.title = title;
            this.description = description;
            this.packageName = packageName;
        }

        @Override
        public int getItemType() {
            // An icon resource of 0 means no drawable, so the item is an ad slot; for example new
            // AppItem(0, null, null, null) gives type 2.
            if (iconRes != 0) {
                return 1;
            }
            return 2;
        }
    }
}
