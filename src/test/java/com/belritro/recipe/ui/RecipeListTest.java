/*
 * Tests the home tab's recipe grid: its two-column layout and cover images, paging to the end,
 * pull to refresh, a reply that arrives after the view is detached, and retry after a failure. The
 * static helpers read the RecyclerView's state (card count, titles, footer text, centre pixel of
 * an image) and are shared with the detail tests. Tests that point ApiConfig.baseUrl elsewhere
 * rely on restoreUrl, because the field is static and would otherwise leak into later tests.
 */
package com.belritro.recipe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritro.recipe.R;
import com.belritro.recipe.Wait;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.http.ApiConfig;
import app.widget.LoadMoreFooter;

/** The home tab's new-recipes grid against the API stand-in: pages, refresh, retry. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecipeListTest {
    /**
     * Read when the class loads, before any test changes it, so restoreUrl always puts back the
     * configured address.
     */
    private static final String URL = ApiConfig.baseUrl;

    @After
    public void restoreUrl() {
        ApiConfig.baseUrl = URL;
    }

    /**
     * Building HomeActivity with setup() attaches its home fragment, which is cast to the list
     * fragment being tested.
     */
    static RecipeListFragment openHome() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        return (RecipeListFragment) home.homeFragment;
    }

    /** Titles of the cards the list holds, in order (header and footer left out). */
    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only children currently laid out are read, so rows scrolled off screen are missing, and
        // rows without a recipe_name view, header and footer, are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.recipe_name);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Number of recipes in the list: its items less the footer and, on the home tab, the header. */
    static int cards(RecipeListFragment list) {
        // Mode 1 has both a header and a footer, other modes only a footer; for example 27 adapter
        // items on the home tab mean 25 cards.
        return list.recyclerView.getAdapter().getItemCount() - (list.mode == 1 ? 2 : 1);
    }

    /** The footer when it is on screen, else null. */
    static LoadMoreFooter footerView(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof LoadMoreFooter) {
                return (LoadMoreFooter) list.getChildAt(i);
            }
        }
        return null;
    }

    /** What the footer shows, or null when it is not on screen. */
    static String footer(RecyclerView list) {
        LoadMoreFooter footer = footerView(list);
        // Child 1 of the footer is the TextView holding its message.
        return footer == null ? null : ((TextView) footer.getChildAt(1)).getText().toString();
    }

    static void scrollToEnd(RecyclerView list) {
        // Scrolls far past any content so the footer comes into view and the next page load
        // starts.
        list.scrollBy(0, 100000);
    }

    /** The centre pixel of the image a view shows once it is no longer the placeholder. */
    static int loadedColor(ImageView view, int placeholder) {
        // Waits both for a bitmap drawable and for its centre to differ from the placeholder,
        // since the placeholder itself is a bitmap drawable.
        Wait.until(() -> view.getDrawable() instanceof BitmapDrawable && pixel(view.getDrawable()) != placeholder);
        return pixel(view.getDrawable());
    }

    static int pixel(Drawable drawable) {
        // Throws ClassCastException for any drawable that is not a BitmapDrawable.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void homeGridFillsTwoColumnsWithCoversThenPagesToTheEnd() {
        RecipeListFragment home = openHome();
        RecyclerView list = home.recyclerView;
        Wait.until(() -> cards(home) == 25);
        assertEquals(List.of("冰糖雪梨", "番茄炒蛋"), titles(list).subList(0, 2));
        // Child 0 is the header, so children 1 and 2 are the first two cards; an equal top with
        // the second starting right of the first proves two columns.
        View first = list.getChildAt(1);
        View second = list.getChildAt(2);
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() > first.getRight());
        int placeholder = pixel(home.getResources().getDrawable(R.mipmap.placeholder_image));
        // 冰糖雪梨's cover is c2.png, 番茄炒蛋's c1.png (solid colours).
        assertEquals(0xfff5a623, loadedColor(first.findViewById(R.id.recipe_image), placeholder));
        assertEquals(0xffe65a46, loadedColor(second.findViewById(R.id.recipe_image), placeholder));

        scrollToEnd(list);
        // The second page brings the count from 25 to 39; the next scroll past the end must
        // produce the end-of-list footer rather than another page.
        Wait.until(() -> cards(home) == 39);
        scrollToEnd(list);
        Wait.until(() -> "到底了~~".equals(footer(list)));
        assertEquals("红枣乌鸡汤", titles(list).get(titles(list).size() - 1));
    }

    @Test
    public void pullToRefreshStartsAgainAtPageOne() {
        RecipeListFragment home = openHome();
        RecyclerView list = home.recyclerView;
        Wait.until(() -> cards(home) == 25);
        scrollToEnd(list);
        Wait.until(() -> cards(home) == 39);

        // Called directly rather than through a swipe; the wait checks both that the list is back
        // to one page and that the refresh indicator has stopped.
        home.onRefresh();
        Wait.until(() -> cards(home) == 25 && !home.refreshLayout.isRefreshing());
        // titles reads only attached rows, so the list is scrolled back to the top before the
        // first title is read.
        list.scrollToPosition(0);
        Wait.until(() -> titles(list).size() > 0);
        assertEquals("冰糖雪梨", titles(list).get(0));
    }

    @Test
    public void answerArrivingAfterTheViewIsGoneStillFillsTheList() {
        RecipeListFragment home = openHome();
        Wait.until(() -> cards(home) == 25);
        // The fragment's view is detached before the next page is requested, so the reply arrives
        // with no view and must still update the adapter's count.
        home.getActivity().getSupportFragmentManager().beginTransaction().detach(home).commitNow();
        home.onLoadMore(null);
        Wait.until(() -> cards(home) == 39);
    }

    @Test
    public void unreachableServerShowsRetryThatLoadsOnceBack() {
        // Port 9 on the local host is expected not to answer, so the first load fails and the
        // footer offers a retry with no cards.
        ApiConfig.baseUrl = "http://127.0.0.1:9/api.php";
        RecipeListFragment home = openHome();
        RecyclerView list = home.recyclerView;
        Wait.until(() -> "加载失败，点击重试".equals(footer(list)));
        assertEquals(0, cards(home));

        // The address is restored before the retry click, so that click's load reaches the working
        // server.
        ApiConfig.baseUrl = URL;
        footerView(list).performClick();
        Wait.until(() -> cards(home) == 25);
    }
}
