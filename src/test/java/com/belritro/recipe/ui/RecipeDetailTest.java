/*
 * Opens the recipe detail screen for the recipes the configured API serves and checks every part
 * it renders, the error for an unknown id, and a download written to disk. texts flattens a view
 * tree into its visible strings so rows of labels and values can be compared as lists, and the
 * open overloads are shared with the other detail and viewer tests. Image checks wait, through
 * RecipeListTest.loadedColor, until the placeholder has been replaced before reading a pixel.
 */
package com.belritro.recipe.ui;

import static com.belritro.recipe.ui.RecipeListTest.loadedColor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belritro.recipe.R;
import com.belritro.recipe.Wait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.http.JsonUtil;
import app.util.FileUtils;
import common.StringUtils;
import model.Recipe;

/** The recipe detail screen fed by the API stand-in, and its download. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecipeDetailTest {
    /** The non-empty texts a view tree shows, in order. */
    static List<String> texts(View view) {
        // Walks the tree depth first; a TextView, buttons included, is treated as a leaf, and
        // empty ones add nothing, so the result holds only visible strings in layout order.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    static RecipeDetailActivity open(Intent intent) {
        // setup() drives the activity to resumed, so its views and any load it starts at creation
        // exist when this returns.
        return Robolectric.buildActivity(RecipeDetailActivity.class, intent).setup().get();
    }

    static RecipeDetailActivity open(String id) {
        return open(new Intent(RuntimeEnvironment.getApplication(), RecipeDetailActivity.class).putExtra("recipeid", id));
    }

    @Test
    public void listItemOpensTheWholeRecipe() {
        RecipeListFragment home = RecipeListTest.openHome();
        Wait.until(() -> RecipeListTest.cards(home) == 25);
        // Adapter position 0 is the home header, so position 2 is the second card, which
        // RecipeListTest expects to be this recipe.
        home.recyclerView.findViewHolderForAdapterPosition(2).itemView.performClick();
        RecipeDetailActivity detail = open(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Wait.until(() -> detail.titleView.length() > 0);
        // The placeholder's centre pixel is what loadedColor waits to see replaced.
        int placeholder = RecipeListTest.pixel(detail.getResources().getDrawable(R.mipmap.placeholder_image));

        assertEquals("番茄炒蛋", detail.titleView.getText().toString());
        assertEquals(0xffe65a46, loadedColor(detail.topImage, placeholder));
        assertEquals("酸甜可口的家常快手菜，番茄的汁水裹着嫩滑的鸡蛋，拌饭最香。", detail.descrView.getText().toString());
        // Labels and values alternate in the tools block, five pairs in all.
        assertEquals(List.of("口味", "酸甜味", "做法", "炒", "厨具", "炒锅", "难度", "新手尝试", "时间", "10分钟"),
                texts(detail.toolsLayout));
        assertEquals(3, detail.materialLayout.getChildCount());
        Map<String, String> materials = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            List<String> row = texts(detail.materialLayout.getChildAt(i));
            // Rows hold name and amount pairs side by side: five materials across three rows means
            // at least one row holds two pairs, read here as j and j + 1.
            for (int j = 0; j < row.size(); j += 2) {
                materials.put(row.get(j), row.get(j + 1));
            }
        }
        assertEquals(Map.of("番茄", "2个", "鸡蛋", "3个", "葱", "1根", "盐", "适量", "白糖", "1小勺"), materials);

        int[] stepColors = {0xfffadc78, 0xffc8e6c8, 0xffd2d2f0, 0xfff0c8b4};
        assertEquals(4, detail.stepsLayout.getChildCount());
        for (int i = 0; i < 4; i++) {
            View step = detail.stepsLayout.getChildAt(i);
            // The step number text ends with a trailing space, which the expected string includes.
            assertEquals("步骤 " + (i + 1) + " ", texts(step.findViewById(R.id.recipe_detail_port_step_item_step_num)).get(0));
            assertEquals(stepColors[i], loadedColor(step.findViewById(R.id.recipe_detail_port_step_item_image), placeholder));
        }
        assertEquals("倒回鸡蛋翻炒均匀，撒上葱花即可出锅。",
                ((TextView) detail.stepsLayout.getChildAt(3).findViewById(R.id.recipe_detail_port_step_item_descr)).getText().toString());
        // The tips block must be visible for a recipe that has tips.
        assertEquals(View.VISIBLE, detail.tipsLayout.getVisibility());
        assertEquals("鸡蛋炒到七成熟就盛出，最后回锅，口感才嫩。番茄去皮后更容易出汁。", detail.tipsView.getText().toString());
    }

    @Test
    public void unknownRecipeShowsNetworkError() {
        open("999999");
        Wait.until(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int imageHeight(File file) throws Exception {
        // Decodes the whole file, so a missing or unreadable image fails here.
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getHeight();
    }

    @Test
    public void downloadSavesContentAndImages() throws Exception {
        // Android 13 and later grant this permission only to apps that target 32 or lower.
        assertTrue(RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion <= 32);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecipeDetailActivity detail = open("100001");
        Wait.until(() -> detail.titleView.length() > 0);
        detail.downloadButton.performClick();
        // Only the dialog's own decor view is searched, so labels elsewhere on screen cannot
        // match.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> ok = new ArrayList<>();
        dialog.findViewsWithText(ok, "确定", View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also matches labels that merely contain the text, so only exact
        // matches are kept.
        ok.removeIf(view -> !"确定".equals(((TextView) view).getText().toString()));
        ok.get(0).performClick();
        Wait.until(() -> "下载成功！".equals(ShadowToast.getTextOfLatestToast()));

        String dir = FileUtils.getRecipeDir(detail, "100001");
        // The recipe folder must sit inside the download folder.
        assertTrue(dir.startsWith(FileUtils.getDownloadDir(detail)));
        Recipe saved = JsonUtil.fromJson(common.FileUtils.readText(new File(dir, "content")), Recipe.class);
        assertEquals("番茄炒蛋", saved.title);
        // The cover must decode at 240 px high and each step image at 180 px, so all five images
        // were written as decodable bitmaps, not just created as files.
        assertEquals(240, imageHeight(new File(dir, StringUtils.toFileName(FileUtils.getCoverPicUrl(saved)))));
        assertEquals(4, saved.steps.size());
        for (Map<String, String> step : saved.steps) {
            assertEquals(180, imageHeight(new File(dir, StringUtils.toFileName(step.get("pic")))));
        }
    }
}
