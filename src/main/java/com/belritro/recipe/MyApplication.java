/*
 * Sets up the app process: it stores a static instance, initializes Mobile Ads and registers
 * activity lifecycle callbacks. The callbacks push and remove FragmentActivity instances on an
 * activity stack. They also track which activities are started, to see when the app goes to and
 * comes back from the background. On a return after more than five minutes away, they show an
 * app-open ad. Two time fields are shared between the callbacks and the timing helpers.
 */
package com.belritro.recipe;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.MobileAds;

import java.util.HashSet;

import app.attrs.ActivityStack;

import app.util.LogUtil;

import ads.AppOpenAdManager;

public class MyApplication extends Application {
    public static MyApplication instance;
    private long foregroundStartTime;
    private long backgroundStartTime;
    private Application.ActivityLifecycleCallbacks activityCallbacks = new Application.ActivityLifecycleCallbacks() {
        // Holds activities that are between onStart and onStop. When it is empty, no activity of
        // the app is visible.
        private HashSet<Activity> startedActivities = new HashSet<>();
        // Set on creation and cleared on the next start, so a start that follows a fresh creation
        // counts as a launch, not a return.
        private boolean activityCreatedPending = false;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof FragmentActivity) {
                ActivityStack.getInstance().pushActivity((FragmentActivity) activity);
            }
            this.activityCreatedPending = true;
            LogUtil.info("onActivityCreated activity = " + activity.getClass().getName());
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (activity instanceof FragmentActivity) {
                // Takes the destroyed activity off the activity stack.
                ActivityStack.getInstance().finishActivity((FragmentActivity) activity);
            }
            LogUtil.info("onActivityDestroyed activity = " + activity.getClass().getName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogUtil.info("onActivityStarted startedActivitys size = " + this.startedActivities.size());
            // This is the first activity started after all had stopped.
            if (this.startedActivities.size() == 0) {
                MyApplication.this.recordForegroundStart();
                // Returning from the background rather than launching a new activity
                if (!this.activityCreatedPending) {
                    MyApplication.this.showAdAfterBackground(activity);
                }
            }
            this.activityCreatedPending = false;
            this.startedActivities.add(activity);
            LogUtil.info("onActivityStarted activity = " + activity.getClass().getName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            this.startedActivities.remove(activity);
            if (this.startedActivities.size() == 0) {
                // The last started activity has stopped, so the app is entering the background.
                MyApplication.this.recordBackgroundStart();
            }
            LogUtil.info("onActivityStopped activity = " + activity.getClass().getName());
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtil.info("onActivityPaused activity = " + activity.getClass().getName());
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtil.info("onActivityResumed activity = " + activity.getClass().getName());
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            LogUtil.info("onActivitySaveInstanceState activity = " + activity.getClass().getName());
        }
    };

    private void recordForegroundStart() {
        this.foregroundStartTime = System.currentTimeMillis();
    }

    private void recordBackgroundStart() {
        // Records no background time until a foreground start has been seen.
        if (this.foregroundStartTime == 0) {
            return;
        }
        this.backgroundStartTime = System.currentTimeMillis();
    }

    private void showAdAfterBackground(Activity activity) {
        // Only after more than five minutes in the background
        if (System.currentTimeMillis() - this.backgroundStartTime > 300000L) {
            AppOpenAdManager.getInstance().showAd(activity, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Runs before the callbacks are registered, so Mobile Ads is set up before any callback
        // can ask for an ad.
        MobileAds.initialize(this);
        // Comes last, after the instance and Mobile Ads are ready for the callbacks.
        registerActivityLifecycleCallbacks(this.activityCallbacks);
    }
}
