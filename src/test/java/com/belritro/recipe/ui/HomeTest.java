/*
 * Tests HomeActivity's four tab fragments through taps, turning and re-creation. It also covers
 * installing a downloaded in-app update on resume, the exit dialog with and without a native ad,
 * logging of the failed update check, and an app-open ad after a long absence. reset() runs after
 * each test to clear the static ad fields and LogUtil switches, which would otherwise carry over.
 */
package com.belritro.recipe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.belritro.recipe.R;
import com.belritro.recipe.Wait;
import com.belritro.recipe.widget.bottombar.Bottombar;
import com.google.android.gms.ads.MobileAds;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import ads.AppOpenAdManager;
import app.util.LogUtil;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Bottom bar ids in the same order as the fragments the manager holds: home, category,
     * download, setting.
     */
    private static final int[] TABS = {R.id.home_bottom_bar_tab_0, R.id.home_bottom_bar_tab_1,
            R.id.home_bottom_bar_tab_2, R.id.home_bottom_bar_tab_3};

    @After
    public void reset() throws Exception {
        Ads.reset();
        // Both LogUtil fields are static, so a test that turns logging on would otherwise leave it
        // on for the next one.
        LogUtil.infoEnabled = false;
        LogUtil.listener = null;
    }

    /**
     * Sends a full down and up back-key pair, then idles so the dialog or finish it causes is done
     * before any assertion.
     */
    static void pressBack(android.app.Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void turnedHomeKeepsItsTabAndRecipesAndRecreatedHomeLoads() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        RecipeListFragment recipes = (RecipeListFragment) home.homeFragment;
        // Home shows 25 recipe cards once loading ends; tab 1 is then selected before turning.
        Wait.until(() -> RecipeListTest.cards(recipes) == 25);
        home.findViewById(TABS[1]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A copy of the list, so the same fragment instances can be compared after the change.
        List<Fragment> fragments = new ArrayList<>(home.getSupportFragmentManager().getFragments());

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        // The activity handles the change itself. The same instance keeps its fragments, only tab
        // 1 stays visible, and the recipes are not reloaded.
        assertSame(home, controller.get());
        assertEquals(fragments, home.getSupportFragmentManager().getFragments());
        for (int i = 0; i < 4; i++) {
            assertEquals(i == 1, fragments.get(i).isVisible());
        }
        assertEquals(25, RecipeListTest.cards(recipes));

        // Coming back after the system ended the process re-creates the screen, which takes back
        // its four restored fragments and shows home.
        controller.recreate();
        HomeActivity again = controller.get();
        Wait.until(() -> RecipeListTest.cards((RecipeListFragment) again.homeFragment) == 25);
        // Only BaseFragment entries are compared, in the order home, category, download, setting.
        // Home is shown even though tab 1 was selected before.
        assertEquals(List.of(again.homeFragment, again.categoryFragment, again.downloadFragment, again.settingFragment),
                again.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BaseFragment).collect(Collectors.toList()));
        assertTrue(again.homeFragment.isVisible());
        assertFalse(again.categoryFragment.isVisible());
    }

    @Test
    public void downloadedUpdateIsInstalledOnResume() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The fake is walked to a flexible update that is accepted and fully downloaded. It is
        // then put into the private appUpdateManager field by reflection, replacing the activity's
        // own manager.
        FakeAppUpdateManager updates = new FakeAppUpdateManager(controller.get());
        updates.setUpdateAvailable(2);
        updates.startUpdateFlowForResult(updates.getAppUpdateInfo().getResult(), AppUpdateType.FLEXIBLE, controller.get(), 1);
        updates.userAcceptsUpdate();
        updates.downloadStarts();
        updates.downloadCompletes();
        Field field = HomeActivity.class.getDeclaredField("appUpdateManager");
        field.setAccessible(true);
        field.set(controller.get(), updates);

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The install splash shows, so the resume started installing the downloaded update.
        assertTrue(updates.isInstallSplashScreenVisible());
    }

    @Test
    public void tabsShowOneFragmentEachAndKeepThem() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        List<Fragment> fragments = new ArrayList<>(home.getSupportFragmentManager().getFragments());
        List<View> views = new ArrayList<>();
        for (Fragment f : fragments) {
            views.add(f.getView());
        }
        assertEquals(RecipeListFragment.class, fragments.get(0).getClass());
        assertEquals(CategoryFragment.class, fragments.get(1).getClass());
        assertEquals(DownloadFragment.class, fragments.get(2).getClass());
        assertEquals(SettingFragment.class, fragments.get(3).getClass());
        // The order 1, 2, 3, 0, 2 visits every tab and returns to one already shown. Each step
        // checks that exactly one bar is checked and one fragment visible, and that no fragment
        // got a new view. The fragment list itself is unchanged at the end.
        for (int shown : new int[]{1, 2, 3, 0, 2}) {
            home.findViewById(TABS[shown]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < 4; i++) {
                assertEquals(i == shown, ((Bottombar) home.findViewById(TABS[i])).isChecked());
                assertEquals(i == shown, fragments.get(i).isVisible());
                assertSame(views.get(i), fragments.get(i).getView());
            }
        }
        assertEquals(fragments, home.getSupportFragmentManager().getFragments());
    }

    @Test
    public void backOpensExitDialogWithTopImageOrAd() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With ad fill off, the exit dialog shows its top image over an empty ad frame. Cancel
        // keeps the activity, and exit finishes it.
        pressBack(home);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.iv_exit_top).getVisibility());
        assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.fl_exit_ad)).getChildCount());
        dialog.findViewById(R.id.tv_exit_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(home.isFinishing());
        pressBack(home);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_exit).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(home.isFinishing());

        // With fill on, the idle lets the ad load before back is pressed. The dialog then hides
        // the top image and holds the ad as the frame's one child.
        MobileAds.setFill(true);
        HomeActivity home2 = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        pressBack(home2);
        Dialog dialog2 = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog2.findViewById(R.id.iv_exit_top).getVisibility());
        assertEquals(1, ((ViewGroup) dialog2.findViewById(R.id.fl_exit_ad)).getChildCount());
    }

    @Test
    public void updateCheckEndsInLoggedFailureWithoutPlayStore() {
        // Messages may be added while Wait.until streams over the list; CopyOnWriteArrayList lets
        // that reading go on without a concurrent modification error.
        List<String> infos = new CopyOnWriteArrayList<>();
        LogUtil.infoEnabled = true;
        LogUtil.listener = new LogUtil.LogListener() {
            public void onError(String tag, String msg, Throwable e) {
            }

            public void onDebug(String tag, String msg) {
            }

            public void onInfo(String tag, String msg) {
                infos.add(msg);
            }
        };
        Robolectric.buildActivity(HomeActivity.class).setup();
        // The check has ended once an info message starting with onFailed appUpdateInfo is logged.
        Wait.until(() -> infos.stream().anyMatch(m -> m.startsWith("onFailed appUpdateInfo")));
    }

    /** instrumentedPackages puts the app's System.currentTimeMillis on the test clock. */
    @Test
    @Config(instrumentedPackages = "com.belritro.recipe")
    public void returnAfterFiveMinutesAsksForAppOpenAd() {
        // Four minutes in the background is under five, so no app-open ad is available on return.
        // After six more minutes one is available. idleFor moves the test clock that the
        // instrumented app code reads.
        MobileAds.setFill(true);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        c.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppOpenAdManager.getInstance().isAvailable());
        c.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        c.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppOpenAdManager.getInstance().isAvailable());
    }
}
