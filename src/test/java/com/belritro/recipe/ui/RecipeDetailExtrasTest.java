/*
 * Checks recipe detail behaviour beyond plain rendering and supplies two static helpers that
 * ImageWatchTest reuses. openSaved opens a recipe with the whole object in the intent alongside
 * its id, while tapStepImage clicks a step image only once its bitmap is cached and returns the
 * viewer intent that the click started. Downloaded recipes are first written with
 * DownloadTest.save, so their recipe folder and images exist before the screen opens.
 */
package com.belritro.recipe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.belritro.recipe.R;
import com.belritro.recipe.Wait;
import com.belritro.recipe.libaray.imagewatch.ImageWatchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.util.FileUtils;
import common.StringUtils;
import image.loader.ImageLoader;
import model.Recipe;

/** What the recipe screen does beyond showing the recipe: the folding description, back, step images. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecipeDetailExtrasTest {
    /**
     * Needed to build the recipe folder path that a downloaded recipe's step images are loaded
     * from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens a downloaded recipe the way the downloads tab does. */
    static RecipeDetailActivity openSaved(Recipe recipe) {
        // The putExtra overload used requires Recipe to be Parcelable or Serializable; passing the
        // object lets the screen show the recipe without fetching it.
        return RecipeDetailTest.open(new Intent(RuntimeEnvironment.getApplication(), RecipeDetailActivity.class)
                .putExtra("recipeid", recipe.id).putExtra("recipedata", recipe));
    }

    /** Taps a step image once it is in the image cache under url; returns the intent it started. */
    static Intent tapStepImage(RecipeDetailActivity detail, int step, String url) {
        // The click comes only after the cache holds the bitmap for url, so the viewer is started
        // for an image that has already loaded.
        Wait.until(() -> ImageLoader.getCachedBitmap(url) != null);
        detail.stepsLayout.getChildAt(step).findViewById(R.id.recipe_detail_port_step_item_image).performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A missing intent is turned into null so that no start fails as an assertion rather than
        // a NullPointerException.
        assertEquals(ImageWatchActivity.class.getName(), started == null ? null : started.getComponent().getClassName());
        return started;
    }

    @Test
    public void descriptionFoldsToFiveLinesAndUnfoldsOnTapThenBackCloses() throws Exception {
        Recipe recipe = DownloadTest.save("100001", "番茄炒蛋", "c1.png", "s1.png");
        // Eight lines, set before the screen opens, so folding to five and unfolding to eight are
        // both visible.
        recipe.message = "第1行\n第2行\n第3行\n第4行\n第5行\n第6行\n第7行\n第8行";
        RecipeDetailActivity detail = openSaved(recipe);

        assertEquals(5, detail.descrView.getLineCount());
        detail.descrView.performClick();
        // Waits rather than asserting at once, because the change of line count does not happen
        // within the click itself.
        Wait.until(() -> detail.descrView.getLineCount() == 8);
        detail.descrView.performClick();
        Wait.until(() -> detail.descrView.getLineCount() == 5);

        detail.backButton.performClick();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void loadedStepImageOpensTheViewerAtThatStepOnlineAndDownloaded() throws Exception {
        RecipeDetailActivity online = RecipeDetailTest.open("100001");
        Wait.until(() -> online.recipe != null);
        List<String> pics = new ArrayList<>();
        online.recipe.steps.forEach(step -> pics.add(step.get("pic")));
        // Index 2 is the third step; the viewer intent must carry that index, all four step paths
        // in order, and one source rect per step.
        Intent viewer = tapStepImage(online, 2, pics.get(2));
        assertEquals(2, viewer.getIntExtra("index", -1));
        assertEquals(pics, viewer.getStringArrayListExtra("imagepaths"));
        assertEquals(4, viewer.getParcelableArrayListExtra("sourcerects").size());

        // A downloaded recipe shows its step images from the recipe folder.
        Recipe saved = DownloadTest.save("100005", "清蒸鲈鱼", "c5.png", "s5.png", "s6.png");
        RecipeDetailActivity local = openSaved(saved);
        // The cache key for a saved recipe is a file URI made of the recipe folder and the file
        // name from StringUtils.toFileName, whereas "imagepaths" still carries the recipe's
        // original pic value.
        String file = "file://" + FileUtils.getRecipeDir(app, "100005") + "/" + StringUtils.toFileName(saved.steps.get(1).get("pic"));
        viewer = tapStepImage(local, 1, file);
        assertEquals(1, viewer.getIntExtra("index", -1));
        assertEquals(saved.steps.get(1).get("pic"), viewer.getStringArrayListExtra("imagepaths").get(1));
    }
}
