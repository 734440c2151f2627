/*
 * Robolectric tests of the splash screen, WelcomeActivity. They check when it hands over to
 * HomeActivity on a first run and on later runs, whether it shows ads, and that it moves old
 * downloads and trims the cache in the background. The helpers start the activity from the app's
 * launch intent, advance the main looper's clock, and pop the next activity start that the shadow
 * application recorded. Timed tests step the clock to just before and just after each deadline, so
 * they pin the exact moment of the hand-over. The file tests cannot use the clock, so they poll
 * for background results instead.
 */
package com.belritro.recipe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.belritro.recipe.Wait;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import ads.AppOpenAdManager;
import ads.InterstitialAdManager;
import app.attrs.PrefsUtil;
import app.util.FileUtils;
import app.util.ThreadUtils;
import net.jalvovia.DiskCache;

/** The timed tests run the app's clock on the test clock (instrumentedPackages). */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Robolectric's application, shared by the launch intent, the prefs, the permission grants and
     * the recorded activity starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetAds() throws Exception {
        // @After runs this after every test, even one that fails, so ad state set by one test is
        // reset before the next.
        Ads.reset();
    }

    private Activity startSplash() {
        // The launcher intent makes the splash start as it would from the home screen, and setup()
        // drives it through create, start and resume.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
    }

    private void idle(long ms) {
        // Runs every main-looper task that falls due within the window. Under instrumentedPackages
        // the app's own timers follow this clock too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Intent nextStarted() {
        // Each call removes one recorded start, and it returns null when none is pending, so a
        // null result means nothing has launched yet.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    @Config(instrumentedPackages = "com.belritro.recipe")
    public void firstRunGoesHomeAfterTwoSecondsWithoutAdsAndIgnoresBack() {
        // Fill is on, yet a first run must show no ads.
        MobileAds.setFill(true);
        Activity splash = startSplash();
        // Back is pressed early; the splash is still not finishing at 1900 ms, which shows the
        // press was ignored.
        HomeTest.pressBack(splash);
        // 1900 ms and a further 200 ms bracket the 2000 ms deadline: nothing has started at 1900
        // ms, and Home has started at 2100 ms.
        idle(1900);
        assertNull(nextStarted());
        assertFalse(splash.isFinishing());
        idle(200);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertFalse(InterstitialAdManager.isLoaded());
        assertFalse(AppOpenAdManager.getInstance().isAvailable());
    }

    @Test
    @Config(instrumentedPackages = "com.belritro.recipe")
    public void laterRunWithNoFillGoesHomeAfterSixSeconds() {
        // Setting the "first" pref to false makes this a later run.
        PrefsUtil.putBoolean(app, "first", false);
        Activity splash = startSplash();
        // Brackets the 6000 ms no-fill deadline the same way, at 5900 ms and 6100 ms.
        idle(5900);
        assertNull(nextStarted());
        idle(200);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    @Config(instrumentedPackages = "com.belritro.recipe")
    public void laterRunWithFillShowsInterstitialAndItsDismissalGoesHome() {
        PrefsUtil.putBoolean(app, "first", false);
        MobileAds.setFill(true);
        Activity splash = startSplash();
        // After only 500 ms the ad has been shown and Home has already started, long before the
        // 6000 ms fallback.
        idle(500);
        assertTrue(((WelcomeActivity) splash).adShown);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void oldDownloadsMovedAndOldCacheTrimmedInBackground() throws Exception {
        // Without this grant the old files on external storage could not be read or moved.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File old = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/recipe/download/r1/content");
        old.getParentFile().mkdirs();
        common.FileUtils.writeString(old, "{}");
        File cached = DiskCache.getCacheFile(app, "k");
        common.FileUtils.writeString(cached, "text");
        // Backdates the cached entry by six days so the trim counts it as old.
        cached.setLastModified(cached.lastModified() - 6 * 86400000L);

        startSplash();
        File moved = new File(FileUtils.getDownloadDir(app) + "r1/content");
        // The work runs off the main looper, so this polls for the result instead of idling the
        // clock.
        Wait.until(() -> moved.exists() && !old.exists() && !cached.exists());
    }

    @Test
    public void oldDownloadsStayWhenTheirCopyFails() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File old = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/recipe/download/r1/content");
        old.getParentFile().mkdirs();
        common.FileUtils.writeString(old, "{}");
        // A file where the recipe's folder should go makes the copy fail.
        File blocker = new File(FileUtils.getDownloadDir(app) + "r1");
        blocker.getParentFile().mkdirs();
        common.FileUtils.writeString(blocker, "x");
        // Reads ThreadUtils' private executor by reflection, because a failed copy changes no file
        // the test could wait on.
        Field field = ThreadUtils.class.getDeclaredField("executor");
        field.setAccessible(true);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) field.get(ThreadUtils.getInstance());
        // Baseline taken before launch, so only tasks started by the splash count.
        long done = pool.getCompletedTaskCount();

        startSplash();
        // Waits until at least one new task has completed and none is still queued or running.
        // Only then does the old file's survival prove it was kept after the copy failed.
        Wait.until(() -> pool.getCompletedTaskCount() > done && pool.getCompletedTaskCount() == pool.getTaskCount());
        assertTrue(old.exists());
    }
}
