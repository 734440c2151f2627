/*
 * Tests the downloads tab over recipes written by save() through FileUtils.saveRecipeFiles. Each
 * test opens HomeActivity, taps tab 2, and waits for the list. It checks ordering by folder time,
 * covers read from the saved files, a tap opening the saved recipe, editing with per-card delete,
 * the empty view, and the toast for a recipe whose content file is gone.
 */
package com.belritro.recipe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belritro.recipe.R;
import com.belritro.recipe.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.FileUtils;
import common.StringUtils;
import image.loader.ImageLoader;
import model.Recipe;

/** The downloads tab over recipes saved as the recipe screen's download saves them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DownloadTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Saves a recipe through the download's FileUtils.saveRecipeFiles. Its images are the server's,
     * under URLs made unique so that no other screen has them in the image cache.
     */
    static Recipe save(String id, String title, String cover, String... steps) throws IOException {
        // The image base comes from the recipe.api.url property, with api.php replaced by images/.
        // The nanoTime query makes every URL new, so nothing is served from an image cache filled
        // by another screen.
        String images = System.getProperty("recipe.api.url").replace("api.php", "images/");
        String query = "?" + System.nanoTime();
        Recipe recipe = new Recipe();
        recipe.id = id;
        recipe.title = title;
        recipe.technics = recipe.level = recipe.during = recipe.tips = "";
        recipe.fcover = images + cover + query;
        for (String pic : steps) {
            // Each step map holds the image URL under pic and the file name as its note.
            recipe.steps.add(new HashMap<>(Map.of("pic", images + pic + query, "note", pic)));
        }
        FileUtils.saveRecipeFiles(RuntimeEnvironment.getApplication(), recipe);
        return recipe;
    }

    private File dir(String id) {
        return new File(FileUtils.getRecipeDir(app, id));
    }

    private HomeActivity home;

    /** Starts home and taps the downloads tab. */
    private RecyclerView openDownloads() {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_bottom_bar_tab_2).performClick();
        return home.downloadFragment.getView().findViewById(R.id.recipe_list_recyclerview);
    }

    private static View card(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private View tab(int id) {
        return home.downloadFragment.getView().findViewById(id);
    }

    @Test
    public void newestFirstWithTitlesAndCoversAndATapOpensTheSavedRecipe() throws Exception {
        Recipe egg = save("100001", "番茄炒蛋", "c1.png", "s1.png");
        // Moving the first folder a minute back makes 100005 the newer, so the list shows 清蒸鲈鱼
        // first and 番茄炒蛋 second.
        dir("100001").setLastModified(System.currentTimeMillis() - 60000);
        Recipe fish = save("100005", "清蒸鲈鱼", "c5.png", "s5.png");
        RecyclerView list = openDownloads();
        Wait.until(() -> list.getChildCount() == 2);

        assertEquals(List.of("清蒸鲈鱼", "番茄炒蛋"), RecipeListTest.titles(list));
        // The placeholder's pixel lets loadedColor tell the placeholder from a loaded cover.
        int placeholder = RecipeListTest.pixel(app.getResources().getDrawable(R.mipmap.placeholder_image));
        List<Recipe> shown = List.of(fish, egg);
        for (int i = 0; i < 2; i++) {
            String coverFile = dir(shown.get(i).id) + "/" + StringUtils.toFileName(shown.get(i).fcover);
            ImageView cover = card(list, i).findViewById(R.id.recipe_image);
            // The saved cover file is found by toFileName of the cover URL inside the recipe
            // folder. Its pixel (1, 1), with alpha forced opaque by OR-ing 0xff000000, must match
            // what the card finally shows.
            assertEquals(BitmapFactory.decodeFile(coverFile).getPixel(1, 1) | 0xff000000,
                    RecipeListTest.loadedColor(cover, placeholder));
        }

        card(list, 1).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        RecipeDetailActivity detail = RecipeDetailTest.open(intent);
        assertEquals("番茄炒蛋", detail.titleView.getText().toString());
        String stepFile = "file://" + dir("100001") + "/" + StringUtils.toFileName(egg.steps.get(0).get("pic"));
        Wait.until(() -> ImageLoader.getCachedBitmap(stepFile) != null);
    }

    @Test
    public void editShowsDeleteButtonsThatRemoveFolderAndCardAndDoneEndsIt() throws Exception {
        save("100001", "番茄炒蛋", "c1.png");
        dir("100001").setLastModified(System.currentTimeMillis() - 60000);
        save("100005", "清蒸鲈鱼", "c5.png");
        RecyclerView list = openDownloads();
        Wait.until(() -> list.getChildCount() == 2);
        // The edit button's text switches between 编辑 and 完成 on each tap.
        TextView edit = (TextView) tab(R.id.rightbutton);
        assertEquals("编辑", edit.getText().toString());

        edit.performClick();
        Wait.until(() -> card(list, 1).findViewById(R.id.delete_btn).isShown());
        assertEquals("完成", edit.getText().toString());
        assertTrue(card(list, 0).findViewById(R.id.delete_btn).isShown());
        // Card 0 is the newest, 100005; its delete button removes both its folder and its card,
        // leaving only 番茄炒蛋.
        card(list, 0).findViewById(R.id.delete_btn).performClick();
        Wait.until(() -> list.getChildCount() == 1);
        assertFalse(dir("100005").exists());
        assertEquals(List.of("番茄炒蛋"), RecipeListTest.titles(list));

        // Done hides the delete buttons and leaves the remaining folder on disk.
        edit.performClick();
        Wait.until(() -> !card(list, 0).findViewById(R.id.delete_btn).isShown());
        assertEquals("编辑", edit.getText().toString());
        assertTrue(dir("100001").exists());
    }

    @Test
    public void emptyViewWithoutDownloadsAndAToastForALostRecipe() throws Exception {
        RecyclerView list = openDownloads();
        // With no saved recipes the empty view shows, and the edit button is gone.
        Wait.until(() -> tab(R.id.download_empty_view).isShown());
        assertEquals(View.GONE, tab(R.id.rightbutton).getVisibility());

        save("100001", "番茄炒蛋", "c1.png");
        // Leaving the tab and coming back reloads it from disk, so the recipe saved after opening
        // now appears.
        home.findViewById(R.id.home_bottom_bar_tab_0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.home_bottom_bar_tab_2).performClick();
        Wait.until(() -> list.getChildCount() == 1);
        // The folder stays, so the card is still listed. Tapping it without its content file shows
        // the toast and starts no activity.
        assertTrue(new File(dir("100001"), "content").delete());
        card(list, 0).performClick();
        assertEquals("菜谱丢失，请重新下载！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
