/*
 * Tests recipe lists opened from the category screen and from search. A tap on a category, or a
 * search, starts RecipeListActivity; openedList() builds that activity from the recorded intent
 * and waits for the cards that arrive from the API. The class runs on a tall h2000dp screen so
 * that long lists, up to eleven recipes here, lay out all their cards. The later tests turn and
 * re-create the list, and detach and attach the category screen, to check nothing is lost or
 * duplicated.
 */
package com.belritro.recipe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.belritro.recipe.R;
import com.belritro.recipe.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.stream.Collectors;

/** Lists opened from the category screen and from search, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp")
public class CategoryTest {

    /** Starts the list screen the last tap asked for and checks its title and recipes. */
    static RecipeListFragment openedList(String title, List<String> recipes) {
        // The intent the last tap or search recorded; building the activity from it replays that
        // launch.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RecipeListActivity screen = Robolectric.buildActivity(RecipeListActivity.class, intent).setup().get();
        assertEquals(title, ((TextView) screen.findViewById(R.id.title)).getText().toString());
        RecipeListFragment list = screen.fragment;
        // Recipes load in the background, so the check waits until the list is shown and has
        // exactly the expected number of cards before comparing titles in order.
        Wait.until(() -> list.getView().isShown() && RecipeListTest.cards(list) == recipes.size());
        assertEquals(recipes, RecipeListTest.titles(list.recyclerView));
        return list;
    }

    /**
     * left picks a row in the category group list. The idle lets the right list fill with that
     * group's entries, and item is the position of the entry tapped there.
     */
    private static void open(CategoryFragment screen, int left, int item, String title, String... recipes) {
        screen.leftList.getChildAt(left).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.rightList.findViewHolderForAdapterPosition(item).itemView.performClick();
        openedList(title, List.of(recipes));
    }

    @Test
    public void eachKindOfCategoryOpensItsOwnRecipes() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.bottomBarTab1.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CategoryFragment screen = (CategoryFragment) home.categoryFragment;

        // Left row 0, entry 4 opens 减肥餐 with four recipes; the following calls open other rows and
        // entries the same way.
        open(screen, 0, 4, "减肥餐", "全麦面包", "蒜蓉西兰花", "凉拌黄瓜", "香煎三文鱼");
        open(screen, 0, 5, "快手菜", "鲜榨橙汁", "凉拌黄瓜", "香蕉牛奶奶昔", "番茄炒蛋", "蒜蓉西兰花",
                "酸辣土豆丝", "拿铁咖啡", "蛋炒饭", "麻婆豆腐", "葱油拌面", "香煎三文鱼");
        open(screen, 1, 1, "凉菜", "凉拌黄瓜", "卤鸭腿");
        open(screen, 3, 8, "鱼", "清蒸鲈鱼", "香煎三文鱼", "剁椒鱼头");
        open(screen, 10, 0, "川菜", "宫保鸡丁", "麻婆豆腐", "鱼香肉丝", "酸辣土豆丝");
        open(screen, 11, 3, "蒸", "清蒸鲈鱼", "清蒸大闸蟹", "剁椒鱼头");
    }

    private static void search(String word) {
        SearchRecipeActivity screen = Robolectric.buildActivity(SearchRecipeActivity.class).setup().get();
        EditText box = screen.findViewById(R.id.search_editview);
        // Only the 搜索 button searches, so the keyboard offers no search key.
        assertEquals(EditorInfo.IME_NULL, box.getImeOptions());
        box.setText(word);
        screen.findViewById(R.id.search_btn).performClick();
    }

    @Test
    public void searchListsTitlesHoldingTheWord() {
        search("鱼");
        openedList("鱼", List.of("清蒸鲈鱼", "鱼香肉丝", "香煎三文鱼", "剁椒鱼头"));
        search("火锅");
        // A word with no match gives an empty list, whose footer then shows the no-data text.
        RecipeListFragment none = openedList("火锅", List.of());
        assertEquals("暂无菜谱数据", RecipeListTest.footer(none.recyclerView));
    }

    @Test
    public void turnedSearchListKeepsItsResultsAndRecreatedListLoads() {
        search("鱼");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<RecipeListActivity> controller = Robolectric.buildActivity(RecipeListActivity.class, intent).setup();
        RecipeListFragment list = controller.get().fragment;
        Wait.until(() -> RecipeListTest.cards(list) == 4);

        // The activity takes the orientation change in place. The same fragment instance stays,
        // and its four cards remain without a reload.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(list, controller.get().fragment);
        assertEquals(4, RecipeListTest.cards(list));
        assertEquals("清蒸鲈鱼", RecipeListTest.titles(list.recyclerView).get(0));

        // The re-created list takes back its restored fragment, which still lists the search.
        controller.recreate();
        RecipeListFragment again = controller.get().fragment;
        Wait.until(() -> again.getView().isShown() && RecipeListTest.cards(again) == 4);
        // Only one RecipeListFragment sits in the manager, so the restored fragment was reused and
        // no second one was added.
        assertEquals(List.of(again), controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof RecipeListFragment).collect(Collectors.toList()));
        assertEquals("清蒸鲈鱼", RecipeListTest.titles(again.recyclerView).get(0));
    }

    @Test
    public void reattachedCategoriesListEachEntryOnce() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Detach and attach rebuild the fragment's view. An equal row count afterwards shows the
        // entries were not added a second time.
        int rows = ((ViewGroup) home.categoryFragment.getView().findViewById(R.id.left_category_layout)).getChildCount();
        home.getSupportFragmentManager().beginTransaction().detach(home.categoryFragment).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(home.categoryFragment).commitNow();
        assertEquals(rows, ((ViewGroup) home.categoryFragment.getView().findViewById(R.id.left_category_layout)).getChildCount());
    }
}
