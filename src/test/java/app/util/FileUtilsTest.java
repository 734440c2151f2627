/*
 * Checks the app's file helpers under Robolectric. Saving a recipe writes its JSON to a file named
 * content, together with its downloaded images under names made from their URLs, and deleting
 * removes the whole directory. The cover URL is picked by a fixed precedence. ActivityStack
 * follows activity creation and destruction.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import app.attrs.ActivityStack;
import app.http.JsonUtil;

import common.StringUtils;

import model.Photo;
import model.Recipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedRecipeHoldsContentAndImagesUnderUrlNames() throws Exception {
        // Images come from the same server as the API, beside api.php.
        String images = System.getProperty("recipe.api.url").replace("api.php", "images/");
        Recipe recipe = new Recipe();
        recipe.id = "100001";
        recipe.title = "番茄炒蛋";
        // A photo entry with no URLs set, to check that saving copes with one.
        recipe.photoallpic = new ArrayList<>();
        recipe.photoallpic.add(new Photo());
        recipe.fcover = images + "c1.png";
        recipe.steps.add(new HashMap<>(Map.of("pic", images + "s1.png")));
        // A step image the server lacks: saving goes on, and no file is left for it.
        recipe.steps.add(new HashMap<>(Map.of("pic", images + "missing.png")));
        FileUtils.saveRecipeFiles(context, recipe);

        String dir = FileUtils.getRecipeDir(context, "100001");
        assertTrue(FileUtils.getDownloadDir(context).endsWith("/com.belritro.recipe/recipe/download/"));
        assertTrue(dir.startsWith(FileUtils.getDownloadDir(context)));
        // The content file holds the recipe as JSON and parses back through JsonUtil.
        Recipe saved = JsonUtil.fromJson(common.FileUtils.readText(new File(dir, "content")), Recipe.class);
        assertEquals("番茄炒蛋", saved.title);
        assertTrue(new File(dir, StringUtils.toFileName(images + "c1.png")).length() > 0);
        assertTrue(new File(dir, StringUtils.toFileName(images + "s1.png")).length() > 0);
        assertFalse(new File(dir, StringUtils.toFileName(images + "missing.png")).exists());

        FileUtils.deleteRecipeFiles(context, "100001");
        assertFalse(new File(dir).exists());
    }

    @Test
    public void coverFollowsItsPrecedence() {
        // Fields are set from lowest to highest precedence, so each assertion shows the new field
        // beating all earlier ones: bigphoto, then the first photo's p800_pic, fcover, c640, cover
        // and tvpic.
        Recipe recipe = new Recipe();
        recipe.tvpic = "tv";
        assertEquals("tv", FileUtils.getCoverPicUrl(recipe));
        recipe.cover = "cover";
        assertEquals("cover", FileUtils.getCoverPicUrl(recipe));
        recipe.c640 = "c640";
        assertEquals("c640", FileUtils.getCoverPicUrl(recipe));
        recipe.fcover = "fcover";
        assertEquals("fcover", FileUtils.getCoverPicUrl(recipe));
        recipe.photoallpic = new ArrayList<>();
        recipe.photoallpic.add(new Photo());
        recipe.photoallpic.get(0).p800_pic = "p800";
        assertEquals("p800", FileUtils.getCoverPicUrl(recipe));
        recipe.photoallpic.get(0).bigphoto = "big";
        assertEquals("big", FileUtils.getCoverPicUrl(recipe));
    }

    @Test
    public void destroyedActivityLeavesTheTopOfTheStack() {
        ActivityController<FragmentActivity> first = Robolectric.buildActivity(FragmentActivity.class).setup();
        ActivityController<FragmentActivity> second = Robolectric.buildActivity(FragmentActivity.class).setup();
        // setup registers each activity, so the latest one created is on top.
        assertSame(second.get(), ActivityStack.getInstance().getTopActivity());
        second.pause().stop().destroy();
        // Destroying the top activity removes it, and the one created before it is on top again.
        assertSame(first.get(), ActivityStack.getInstance().getTopActivity());
        // Also destroyed, so the shared stack keeps no activity from this test.
        first.pause().stop().destroy();
    }
}
