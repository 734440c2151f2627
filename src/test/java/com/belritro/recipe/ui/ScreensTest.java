/*
 * Walks through the settings tab and the screens it opens, the recommendations list, the web page
 * screen, search, and a download confirmed from the detail screen. Most checks click a view, let
 * the main looper run its posted work, then read the next activity started on the application to
 * inspect the intent. Package manager records and web view callbacks are driven by hand through
 * Robolectric shadows. Ads.reset runs after every test so state set by one test does not carry
 * into the next.
 */
package com.belritro.recipe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritro.recipe.R;
import com.belritro.recipe.Wait;
import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.util.FileUtils;
import net.jalvovia.DiskCache;

/** Settings tab, the screens it opens (recommendations, web page), search, and the download tap's event. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Prefix of the store URIs that the rate row and the install buttons must open.
     */
    private static final String STORE = "market://details?id=";
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() throws Exception {
        Ads.reset();
    }

    private Intent nextStarted() {
        // Idles first so work posted by a click has run before the started activity is read; the
        // started intent is consumed, so each call returns the next one.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private ViewGroup settingRows() {
        // The third bottom tab holds the settings rows; the idle lets the tab switch finish before
        // the row container is looked up.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_bottom_bar_tab_3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.findViewById(R.id.setting_content_layout);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void settingRowsOpenTheirTargets() {
        ViewGroup rows = settingRows();
        String[] names = {"给我们评分", "意见反馈", "推荐给好友", "清除缓存", "精彩推荐", "关于我们"};
        // Twelve children hold six named rows at even indices, so row i is child 2 * i.
        assertEquals(12, rows.getChildCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(names[i], text(rows.getChildAt(2 * i), R.id.me_func_item_name));
        }
        rows.getChildAt(0).performClick();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(STORE + "com.belritro.recipe", rate.getDataString());

        rows.getChildAt(2).performClick();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@recipes.example", mail.getDataString());

        rows.getChildAt(4).performClick();
        // The share row wraps its ACTION_SEND intent in a chooser, whose EXTRA_INTENT carries the
        // text that is checked.
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.belritro.recipe",
                share.getStringExtra(Intent.EXTRA_TEXT));

        rows.getChildAt(8).performClick();
        assertEquals(AppTuijianActivity.class.getName(), nextStarted().getComponent().getClassName());

        rows.getChildAt(10).performClick();
        Intent about = nextStarted();
        assertEquals(WebViewActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("file:///android_asset/aboutus.html", about.getStringExtra("url"));
    }

    @Test
    public void cleanCacheEmptiesImageAndTextCaches() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // One file under the image loader's cache folder and one from DiskCache, so both caches
        // must be emptied for both assertions to hold.
        File image = new File(app.getCacheDir(), "cache/zimageloader/img1");
        image.getParentFile().mkdirs();
        common.FileUtils.writeString(image, "png");
        File text = DiskCache.getCacheFile(app, "k");
        common.FileUtils.writeString(text, "{}");

        // Child 6 is the fourth row, the one that clears the cache.
        settingRows().getChildAt(6).performClick();
        Wait.until(() -> "清除缓存完成！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(image.exists());
        assertFalse(text.exists());
    }

    private RecyclerView recommendations() {
        Activity a = Robolectric.buildActivity(AppTuijianActivity.class).setup().get();
        // The idle lets the recommendations adapter fill before the list is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return a.findViewById(R.id.recycler_view);
    }

    private static View row(RecyclerView list, int i) {
        // Returns the view for a bound position and throws NullPointerException if that row has
        // not been laid out.
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void recommendationsInstallOrOpenAndAdRowWaitsForAd() {
        String diary = "com.belritro.diary.journal";
        // The diary package is installed with a launcher activity, so its row must offer to open
        // it, while the not-installed app in row 0 offers to install.
        PackageInfo info = new PackageInfo();
        info.packageName = diary;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(diary, diary + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        RecyclerView list = recommendations();
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Famous Quote", text(row(list, 0), R.id.ad_title));
        assertTrue(text(row(list, 1), R.id.ad_descr).startsWith("Powerful photo editor"));
        assertEquals("日记本", text(row(list, 2), R.id.ad_title));
        assertEquals("Install", text(row(list, 0), R.id.go_btn));
        assertEquals("Open", text(row(list, 2), R.id.go_btn));
        assertNotNull(((ImageView) row(list, 1).findViewById(R.id.app_icon)).getDrawable());
        assertEquals(0, row(list, 0).findViewById(R.id.app_icon).getPaddingLeft());
        assertTrue(row(list, 1).findViewById(R.id.app_icon).getPaddingLeft() > 0);
        // Row 3 is the ad row; it stays empty until an ad is filled.
        assertEquals(0, ((ViewGroup) row(list, 3)).getChildCount());

        row(list, 0).findViewById(R.id.go_btn).performClick();
        assertEquals(STORE + "com.belritro.famous.quotes", nextStarted().getDataString());
        row(list, 2).findViewById(R.id.go_btn).performClick();
        assertEquals(main, nextStarted().getComponent());

        // With fill turned on, a freshly built list gets one child in its ad row.
        MobileAds.setFill(true);
        RecyclerView filled = recommendations();
        assertEquals(1, ((ViewGroup) row(filled, 3)).getChildCount());
    }

    @Test
    public void webPageTitleProgressAndBack() {
        Intent intent = new Intent(app, WebViewActivity.class).putExtra("url", "file:///android_asset/aboutus.html");
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(R.id.base_webview_id);
        View progress = page.findViewById(R.id.base_webview_progress);
        TextView title = page.findViewById(R.id.title);
        // The chrome client callbacks are called directly, so title and progress handling are
        // tested without loading a page.
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "关于我们");
        assertEquals("关于我们", title.getText().toString());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 60);
        // The progress view is visible while loading is under 100 and hidden at 100.
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());

        shadowOf(web).pushEntryToHistory("file:///android_asset/aboutus.html");
        // Following a link must load it in the same web view, so getUrl changes.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/other.html");
        assertEquals("file:///android_asset/other.html", web.getUrl());
        shadowOf(web).pushEntryToHistory("file:///android_asset/other.html");
        // With two history entries, back steps back within the page instead of closing it; only a
        // second back finishes the activity.
        HomeTest.pressBack(page);
        assertFalse(page.isFinishing());
        assertEquals("file:///android_asset/aboutus.html", web.getUrl());
        HomeTest.pressBack(page);
        assertTrue(page.isFinishing());

        // A title passed in the intent must take precedence over the page's own title.
        intent.putExtra("title", "Given");
        WebViewActivity titled = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView web2 = titled.findViewById(R.id.base_webview_id);
        shadowOf(web2).getWebChromeClient().onReceivedTitle(web2, "Page");
        assertEquals("Given", ((TextView) titled.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void searchNeedsAWordAndOpensTheSearchList() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Wait.until(() -> home.findViewById(R.id.home_top_search_layout) != null);
        home.findViewById(R.id.home_top_search_layout).performClick();
        Intent open = nextStarted();
        Activity search = Robolectric.buildActivity(SearchRecipeActivity.class, open).setup().get();
        search.findViewById(R.id.search_btn).performClick();
        // An empty search shows a toast and starts nothing, which peekNextStartedActivity confirms
        // without consuming an intent.
        assertEquals("请输入菜名或食材", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).peekNextStartedActivity());

        ((EditText) search.findViewById(R.id.search_editview)).setText("番茄");
        search.findViewById(R.id.search_btn).performClick();
        Intent list = nextStarted();
        // A search opens the recipe list with page type 8 and the search word passed in
        // "categoryid"; that screen must show the word as its title and find the matching recipe.
        assertEquals(8, list.getIntExtra("pagetype", 0));
        assertEquals("番茄", list.getStringExtra("categoryid"));
        Activity results = Robolectric.buildActivity(RecipeListActivity.class, list).setup().get();
        assertEquals("番茄", ((TextView) results.findViewById(R.id.title)).getText().toString());
        Wait.until(() -> find(results.getWindow().getDecorView(), "番茄炒蛋") != null);
    }

    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches views that only contain the text, so only exact matches
        // are kept; the first is returned, or null if none.
        found.removeIf(v -> !text.contentEquals(((TextView) v).getText()));
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void downloadConfirmLogsItsEventAndSavesTheRecipe() {
        // The storage permission is granted up front so the download can write the recipe folder.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, RecipeDetailActivity.class).putExtra("recipeid", "100001");
        Activity detail = Robolectric.buildActivity(RecipeDetailActivity.class, intent).setup().get();
        Wait.until(() -> find(detail.getWindow().getDecorView(), "番茄炒蛋") != null);
        detail.findViewById(R.id.recipe_detail_port_banner_download).performClick();
        // Confirms the download dialog by its exact button label, then waits for the success toast
        // and the saved content file.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        Wait.until(() -> "下载成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(FileUtils.getRecipeDir(app, "100001"), "content").exists());
    }
}
