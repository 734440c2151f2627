/*
 * Writes straight into WelcomeActivity's openAdView and adShown fields and calls its goHome; it
 * keeps a strong reference to that activity.
 */
package com.belritro.recipe.ui;

import android.view.View;

import ads.AppOpenAdManager;

/**
 * Passes app-open ad events to WelcomeActivity. Shown sets adShown; dismissed opens home.
 */
class WelcomeAdListener implements AppOpenAdManager.AppOpenAdCallback {
    final WelcomeActivity welcomeActivity;

    WelcomeAdListener(WelcomeActivity welcomeActivity) {
        this.welcomeActivity = welcomeActivity;
    }

    @Override
    public void onAdShown() {
        welcomeActivity.openAdView.setVisibility(View.VISIBLE);
        welcomeActivity.adShown = true;
    }

    @Override
    public void onAdDismissed() {
        welcomeActivity.goHome();
    }
}
