/*
 * Runs a splash screen that may show an interstitial or app-open ad before moving on to
 * HomeActivity. If storage write permission is granted, it first imports downloads from an
 * external folder. It also trims image and disk caches older than five days on a background
 * thread. startSplash then waits 2 or 6 seconds, or sets a 2-second timeout if an interstitial is
 * already loaded. goHome ends the flow, and adShown stops a second ad from being started.
 */
package com.belritro.recipe.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.PermissionChecker;
import androidx.lifecycle.Lifecycle;

import com.belritro.recipe.R;

import java.io.File;

import ads.AppOpenAdManager;
import ads.InterstitialAdManager;
import app.util.ThreadUtils;
import common.FileUtils;
import static app.util.FileUtils.getDownloadDir;
import image.loader.ImageLoader;
import net.jalvovia.DiskCache;

public class WelcomeActivity extends BaseActivity {
    private long startTimeMillis = 0;
    View openAdView;
    FrameLayout adContainer;
    TextView skipButton;
    boolean immersive = false;
    boolean adShown = false;
    int resumeCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_layout);
        openAdView = findViewById(R.id.view_open_ad);
        adContainer = findViewById(R.id.welcome_googlead_layout);
        skipButton = findViewById(R.id.welcome_skip_btn);
        skipButton.setVisibility(View.GONE);

        skipButton.setOnClickListener(this::onSkipClick);

        adShown = false;
        try {
            if (PermissionChecker.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PermissionChecker.PERMISSION_GRANTED) {
                importDownloadedRecipes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        startCacheTrim();
        startSplash();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeCount++;
        if (!immersive) {
            // Navigation is hidden only on screens no taller than 16:9. For example, 1280 + 0 over
            // 800 gives 1.6 and hides it, while 2340 + 0 over 1080 gives about 2.17 and leaves it.
            if (((float) (screenHeight + navBarHeight)) / screenWidth <= 16f / 9f) {
                View decorView = getWindow().getDecorView();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
        // From the second resume on, home opens after 1000 ms if the activity is still started by
        // then.
        if (resumeCount >= 2) {
            BaseActivity.mainHandler.postDelayed(this::goHomeIfStarted, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void startCacheTrim() {
        // 432,000,000 ms is 5 days, which fits in an int.
        long cacheTimeMS = 432000000L;
        trimCaches((int) cacheTimeMS);
    }

    private void trimCaches(final int maxAge) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Trimming runs at background priority, and any failure is ignored so that it
                // cannot stop the splash.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                try {
                    ImageLoader.clearCacheOlderThan(getApplicationContext(), maxAge);
                    DiskCache.trimOlderThan(WelcomeActivity.this.getApplicationContext(), maxAge);
                } catch (Exception e) {

                }
            }
        }).start();
    }

    private void importDownloadedRecipes() {
        // The folder lies under the package name on external storage. Its contents move to the
        // directory from getDownloadDir, and an absent folder means there is nothing to do.
        String downloadPath = Environment.getExternalStorageDirectory().getPath() + "/" + getPackageName() + "/recipe/download/";
        File downFolder = new File(downloadPath);
        if (!downFolder.exists()) {
            return;
        }
        ThreadUtils.getInstance().runOnBackground(() -> migrateDownloads(downFolder, downloadPath));
    }

    private void onSkipClick(View v) {
        gotoHomeAfterDelay(0);
    }

    /**
     * Back presses do nothing, so the splash is left only through goHome.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * The delay counts from startTimeMillis, not from this call. For example, with a delay of 6000
     * called 500 ms after the start, tryShowAd runs in 5500 ms; if the time has already passed, it
     * runs at once.
     */
    private void gotoHomeAfterDelay(long delay) {
        Runnable task = () -> tryShowAd(delay);

        long elapsed = System.currentTimeMillis() - startTimeMillis;

        if (elapsed < delay) {
            Handler handler = new Handler();
            handler.postDelayed(task, delay - elapsed);
        } else {
            task.run();
        }
    }

    private void migrateDownloads(File downFolder, String downloadPath) {
        try {
            FileUtils.copy(downFolder, new File(getDownloadDir(getApplicationContext())));
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy keeps the source folder, so no download is lost.
            return;
        }
        FileUtils.delete(downloadPath);
    }

    private void tryShowAd(long delay) {
        // Nothing happens once an ad has been shown or the activity is closing.
        if (isFinishing() || isDestroyed() || adShown) {
            return;
        }
        boolean adStarted = false;
        // Ads are tried only after the 6-second wait, the interstitial first and then the app-open
        // ad. After the 2-second wait or a skip, the delay is at most 2000, so home opens
        // directly.
        if (delay > 2_000) {
            adStarted = InterstitialAdManager.showInterstitial();
            if (!adStarted) {
                adStarted = AppOpenAdManager.getInstance().showAd(this, new WelcomeAdListener(this));
            }
        }
        if (!adStarted) goHome();
    }

    /**
     * When the 2-second timeout ends, the already loaded interstitial is shown; if it cannot be
     * shown, home opens directly.
     */
    private void onAdTimeout() {
        if (!InterstitialAdManager.showInterstitial()) {
            goHome();
        }
    }

    private void goHomeIfStarted() {
        if (isFinishing() || isDestroyed()) return;
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            goHome();
        }
    }

    private void startSplash() {
        InterstitialAdManager.setCallback(new InterstitialAdManager.InterstitialCallback() {
            @Override
            public void onLoaded() {
                // An interstitial that loads late is shown only if no ad has been shown yet and
                // the splash is at least started.
                if (adShown) return;
                if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) return;
                InterstitialAdManager.showInterstitial();
            }

            @Override
            public void onDismissed() {
                super.onDismissed();
                goHome();
            }

            @Override
            public void onShown() {
                super.onShown();
                // Marking the ad as shown stops tryShowAd and onLoaded from starting another one.
                adShown = true;
            }
        });
        // Set before any gotoHomeAfterDelay call, which measures elapsed time from it.
        startTimeMillis = System.currentTimeMillis();
        if (InterstitialAdManager.isLoaded()) {
            ThreadUtils.getInstance().runOnMainDelayed(this::onAdTimeout, 2000);
        } else {
            if (InterstitialAdManager.loadUnlessFirstRun()) {
                AppOpenAdManager.getInstance().loadAd();
                gotoHomeAfterDelay(6000);
            } else {
                gotoHomeAfterDelay(2000);
            }
        }

    }

    final void goHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // finish removes the splash, so pressing back from home cannot return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
