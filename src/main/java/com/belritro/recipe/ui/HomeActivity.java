/*
 * Hosts four tab fragments in one container, switched by a bottom bar, and checks the Play in-app
 * update service. onCreate runs initBottomBar, which either restores the tagged fragments tab0 to
 * tab3 or creates and adds them, then builds the exit dialog and asks once whether an update is
 * available. Tab taps reach showFragment, which hides whichever fragment is visible and shows the
 * chosen one, with currentTabId remembering the last switch. The update manager is created lazily
 * and shared by the available-update check in onCreate and the downloaded-update check in each
 * onResume.
 */
package com.belritro.recipe.ui;

import android.os.Bundle;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.belritro.recipe.R;
import com.belritro.recipe.widget.bottombar.Bottombar;
import com.belritro.recipe.widget.bottombar.BottombarGroup;

import app.util.LogUtil;

public class HomeActivity extends BaseActivity {

    BottombarGroup bottomBarGroup;
    Bottombar  bottomBarTab0;
    Bottombar  bottomBarTab1;
    Bottombar  bottomBarTab2;
    Bottombar  bottomBarTab3;
    BaseFragment homeFragment;
    BaseFragment categoryFragment;
    BaseFragment downloadFragment;
    BaseFragment settingFragment;

    /**
     * Starts at -1, which matches no generated view id, so the first tab change is never skipped
     * as a repeat.
     */
    private int currentTabId = -1;

    /**
     * Built in onCreate, and shown by onBackPressed.
     */
    private ExitDialog exitDialog;

    /**
     * Created by whichever update check runs first, then reused by both.
     */
    private AppUpdateManager appUpdateManager;

    /**
     * Registers only a success listener, so a failed query here is dropped without logging.
     */
    private void checkInstalledUpdate() {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this);
        }
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                handleDownloadedUpdate(appUpdateInfo);
            }
        });
    }

    /**
     * Tests the fragments in tab order and returns the first one that is both added and visible,
     * or null when none is, for example when no fragment has been added yet.
     */
    private Fragment getVisibleFragment(){
        if (homeFragment != null && homeFragment.isAdded() && homeFragment.isVisible()) {
            return homeFragment;
        }
        if (categoryFragment != null && categoryFragment.isAdded() && categoryFragment.isVisible()) {
            return categoryFragment;
        }
        if (downloadFragment != null && downloadFragment.isAdded() && downloadFragment.isVisible()) {
            return downloadFragment;
        }
        if (settingFragment != null && settingFragment.isAdded() && settingFragment.isVisible()) {
            return settingFragment;
        }
        return null;
    }

    private void checkAvailableUpdate() {
        if (appUpdateManager == null) {
            appUpdateManager = AppUpdateManagerFactory.create(this);
        }
        // The same task gets both listeners, so exactly one of them handles the query result.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                handleAvailableUpdate(appUpdateInfo);
            }
        });
        appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                handleUpdateFailure(e);
            }
        });
    }

    private void handleDownloadedUpdate(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo == null) {
            return;
        }
        // Only an update whose download has finished is completed; every other install status is
        // ignored.
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            try {
                // The downloaded update is installed. A failed start is printed and swallowed, and
                // the log line still runs.
                appUpdateManager.completeUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.info("appUpdateInfo INSTALL");
        }
    }

    private void handleAvailableUpdate(AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo == null) {
            return;
        }
        // When both update types are allowed, the flexible branch wins because it is tested first;
        // the immediate flow is used only when flexible is not allowed. Both flows pass request
        // code 1.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, this, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.info("appUpdateInfo UPDATE_AVAILABLE FLEXIBLE");
        } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, this, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtil.info("appUpdateInfo UPDATE_AVAILABLE IMMEDIATE");
        }
        // Logged for every non-null info, even when no update flow was started.
        LogUtil.info("onSuccess appUpdateInfo availableVersionCode  = " + appUpdateInfo.availableVersionCode());
    }

    /**
     * Static because it uses no activity state; it only prints and logs the error.
     */
    private static void handleUpdateFailure(Exception e) {
        if (e == null) {
            return;
        }
        e.printStackTrace();
        LogUtil.info("onFailed appUpdateInfo e  = " + e.getMessage());
    }

    private void showFragment(Fragment fragment) {
        // Hiding the old fragment and showing the new one share one transaction, so the swap is
        // applied as a single change.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment visibleFragment = getVisibleFragment();
        if (visibleFragment != null) {
            visibleFragment.setUserVisibleHint(false);
            transaction.hide(visibleFragment);
        }
        // A fragment already in the container is just shown; otherwise it is added to the content
        // layout without a tag and shown in the same transaction.
        if (fragment.isAdded()) {
            transaction.show(fragment).commitAllowingStateLoss();
        } else {
            transaction.add(R.id.home_content_layout, fragment).show(fragment).commitAllowingStateLoss();
        }
        // The visibility hints are set right away, while the transaction commit is posted to run
        // later.
        fragment.setUserVisibleHint(true);
    }

    public void initBottomBar() {
        bottomBarGroup = findViewById(R.id.home_bottom_bar_group);
        bottomBarTab0 = findViewById(R.id.home_bottom_bar_tab_0);
        bottomBarTab1 = findViewById(R.id.home_bottom_bar_tab_1);
        bottomBarTab2 = findViewById(R.id.home_bottom_bar_tab_2);
        bottomBarTab3 = findViewById(R.id.home_bottom_bar_tab_3);

        // Each tab is set up and then given a white background.
        bottomBarTab0.setup();
        bottomBarTab0.setBarBackgroundColor(R.color.white);
        bottomBarTab1.setup();
        bottomBarTab1.setBarBackgroundColor(R.color.white);
        bottomBarTab2.setup();
        bottomBarTab2.setBarBackgroundColor(R.color.white);
        bottomBarTab3.setup();
        bottomBarTab3.setBarBackgroundColor(R.color.white);

        // A re-created home takes back the fragments restored from saved state, and shows home.
        FragmentManager fragmentManager = getSupportFragmentManager();
        homeFragment = (BaseFragment) fragmentManager.findFragmentByTag("tab0");
        if (homeFragment != null) {
            categoryFragment = (BaseFragment) fragmentManager.findFragmentByTag("tab1");
            downloadFragment = (BaseFragment) fragmentManager.findFragmentByTag("tab2");
            settingFragment = (BaseFragment) fragmentManager.findFragmentByTag("tab3");
            // Hiding the other three assumes their tags were restored along with tab0.
            fragmentManager.beginTransaction().show(homeFragment).hide(categoryFragment)
                    .hide(downloadFragment).hide(settingFragment).commitAllowingStateLoss();
        } else {
            // mode is set before the fragment is added.
            homeFragment = new RecipeListFragment();
            ((RecipeListFragment) homeFragment).mode = 1;
            categoryFragment = new CategoryFragment();
            downloadFragment = new DownloadFragment();
            settingFragment = new SettingFragment();

            // All four fragments go into one transaction with only home shown. The tags tab0 to
            // tab3 are what a re-created activity uses to find them again.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.home_content_layout, homeFragment, "tab0").show(homeFragment)
                    .add(R.id.home_content_layout, categoryFragment, "tab1").hide(categoryFragment)
                    .add(R.id.home_content_layout, downloadFragment, "tab2").hide(downloadFragment)
                    .add(R.id.home_content_layout, settingFragment, "tab3").hide(settingFragment)
                    .commitAllowingStateLoss();
        }

        // Home is checked before the listener is attached, so this initial check does not run the
        // tab-switch code.
        bottomBarGroup.check(R.id.home_bottom_bar_tab_0);
        bottomBarGroup.setOnCheckedChangeListener(new BottombarGroup.OnTabCheckedListener() {
            @Override
            public void onCheckedChanged(BottombarGroup group, @IdRes int checkedId) {
                if (currentTabId == checkedId) return;
                // An already visible tab returns early without updating currentTabId
                if (checkedId == R.id.home_bottom_bar_tab_0) {
                    if (homeFragment.isAdded() && homeFragment.isVisible()) {
                        return;
                    }
                    showFragment(homeFragment);
                } else if (checkedId == R.id.home_bottom_bar_tab_1) {
                    if (categoryFragment.isAdded() && categoryFragment.isVisible()) {
                        return;
                    }
                    showFragment(categoryFragment);
                } else if (checkedId == R.id.home_bottom_bar_tab_2) {
                    if (downloadFragment.isAdded() && downloadFragment.isVisible()) {
                        return;
                    }
                    // Only the download tab reloads its content each time it is switched to.
                    showFragment(downloadFragment);
                    ((DownloadFragment) downloadFragment).loadRecipes();
                } else if (checkedId == R.id.home_bottom_bar_tab_3) {
                    if (settingFragment.isAdded() && settingFragment.isVisible()) {
                        return;
                    }
                    showFragment(settingFragment);
                }
                // Recorded only after a switch really happened, so tapping the same tab again
                // returns at the first check.
                currentTabId = checkedId;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The first back press shows the exit dialog. A press while the dialog is already showing,
        // or before it exists, falls through to the default back handling.
        if (exitDialog != null && !exitDialog.isShowing()){
            exitDialog.show();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);

        initBottomBar();

        exitDialog = new ExitDialog(this);
        // Confirming the dialog finishes the activity.
        exitDialog.setListener(() -> finish());

        // The available-update query runs once per creation, not on each resume.
        checkAvailableUpdate();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so an update that finished downloading while the app was in the
        // background is completed when the user returns.
        checkInstalledUpdate();
    }

    @Override
    protected void onDestroy() {
        // No extra cleanup is done here beyond the superclass.
        super.onDestroy();
    }
}
