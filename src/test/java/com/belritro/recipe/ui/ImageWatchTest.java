/*
 * Exercises the full-screen step image viewer under Robolectric with native graphics, either
 * reached by a real tap on a step image of recipe 100001 or launched directly with a bare list of
 * image paths. Every show call replaces viewer and pager, so image, loaded and the touch helpers
 * always act on the viewer shown last. Gestures are built by hand and dispatched straight into the
 * pager, and main looper time is advanced explicitly so delayed callbacks and animations run.
 * frame draws the decor view into a bitmap to read what is really on screen, and url keeps the
 * opened step's path so its cache file can be found later.
 */
package com.belritro.recipe.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belritro.recipe.R;
import com.belritro.recipe.Wait;
import com.belritro.recipe.libaray.imagewatch.ImageViewPager;
import com.belritro.recipe.libaray.imagewatch.ImageWatchActivity;
import com.belritro.recipe.libaray.imagewatch.MyImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import image.loader.ImageLoader;

/** The step image viewer, opened by tapping the second step image of recipe 100001. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageWatchTest {
    /**
     * Expected centre pixels of the viewer; they equal the second and third entries of the step
     * colours RecipeDetailTest expects, so going from STEP2 to STEP3 shows the pager moved exactly
     * one page forward.
     */
    private static final int STEP2 = 0xffc8e6c8, STEP3 = 0xffd2d2f0;
    private ImageWatchActivity viewer;
    private ImageViewPager pager;
    private String url;

    /**
     * Needs the loaded recipe before reading step index 1, which is the second step; tapStepImage
     * waits for that image to be cached, and the final wait holds until the viewer's first page
     * has finished loading.
     */
    private void open() {
        RecipeDetailActivity detail = RecipeDetailTest.open("100001");
        Wait.until(() -> detail.recipe != null);
        url = detail.recipe.steps.get(1).get("pic");
        show(RecipeDetailExtrasTest.tapStepImage(detail, 1, url));
        Wait.until(this::loaded);
    }

    /**
     * The null check must come first because a freshly built pager may have no current child yet;
     * the page counts as loaded only once its progress layout is GONE.
     */
    private boolean loaded() {
        return pager.getCurrentChildView() != null
                && pager.getCurrentChildView().findViewById(R.id.progress_layout).getVisibility() == View.GONE;
    }

    private void show(Intent intent) {
        // setup() runs create, start and resume, so the view tree exists before the pager is
        // looked up.
        viewer = Robolectric.buildActivity(ImageWatchActivity.class, intent).setup().get();
        pager = viewer.findViewById(R.id.view_pager);
    }

    /** The viewer on the given image list alone, with no thumbnails. */
    private void show(String... paths) {
        // The intent carries only "imagepaths", with no index and no source rects, so the viewer
        // must cope without a start rectangle or thumbnails.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageWatchActivity.class);
        show(intent.putStringArrayListExtra("imagepaths", new ArrayList<>(Arrays.asList(paths))));
    }

    private MyImageView image() {
        // Resolved against the current page on every call, so after a swipe it returns the new
        // page's image view.
        return pager.getCurrentChildView().findViewById(R.id.image_view);
    }

    /** Draws the screen as a frame does, then lets time pass; returns the centre pixel. */
    private int frame(long millis) {
        // The screen is drawn before time advances, so the returned pixel shows the state from
        // before the idle; tests therefore call frame(1000) to let things settle and then frame(0)
        // to read the settled screen.
        View root = viewer.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private void touch(int action, long down, long time, float x) {
        // A single pointer at y = 200 with no meta state; the shared down time is what ties the
        // events of one gesture together, and recycle hands the event back to its pool after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(down, time, action, x, 200, 0);
        pager.dispatchTouchEvent(event);
        event.recycle();
    }

    private void tap(long time) {
        // Down and up at x = 160, 50 ms apart, both carrying the tap's own time as their down
        // time.
        touch(MotionEvent.ACTION_DOWN, time, time, 160);
        touch(MotionEvent.ACTION_UP, time, time + 50, 160);
    }

    private void doubleTap() {
        // The second tap starts 150 ms after the first; the following 500 ms idle gives the
        // viewer's delayed handling and any zoom animation time to run before anything is
        // asserted.
        long now = SystemClock.uptimeMillis();
        tap(now);
        tap(now + 150);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private void longPress() {
        long now = SystemClock.uptimeMillis();
        // The pointer is held for a full second of looper time, and the up event takes the uptime
        // that idleFor has already advanced, so the press really lasts a second.
        touch(MotionEvent.ACTION_DOWN, now, now, 160);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_UP, now, SystemClock.uptimeMillis(), 160);
    }

    private int selectedDot() {
        LinearLayout dots = viewer.findViewById(R.id.indicator_layout);
        // Recipe 100001 has four steps, so exactly four dots are expected; the inner assertion
        // fails if more than one dot shows the selected drawable, and -1 is returned when none
        // does.
        assertEquals(4, dots.getChildCount());
        int selected = -1;
        for (int i = 0; i < 4; i++) {
            int res = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            if (res == R.drawable.dot_selected) {
                assertEquals(-1, selected);
                selected = i;
            }
        }
        return selected;
    }

    @Test
    public void showsTheStepImagesWithOneDotEachThatFollowsThePage() {
        open();
        // The first draw only lets one second pass; the assertion reads the second draw, taken
        // after the viewer has settled on step index 1.
        frame(1000);
        assertEquals(STEP2, frame(0));
        assertEquals(1, selectedDot());

        long now = SystemClock.uptimeMillis();
        // Swipe: down at x = 280, then ten moves 25 px apart every 10 ms reaching x = 30 at 100
        // ms, and up at 110 ms, a 250 px drag to the left that should turn to the next page.
        touch(MotionEvent.ACTION_DOWN, now, now, 280);
        for (int i = 1; i <= 10; i++) {
            touch(MotionEvent.ACTION_MOVE, now, now + i * 10, 280 - i * 25);
        }
        touch(MotionEvent.ACTION_UP, now, now + 110, 30);
        // One second for the page change and the next image to load, then two short frames; the
        // assertion reads the screen after 1.1 s of settling.
        frame(1000);
        frame(100);
        assertEquals(STEP3, frame(100));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, selectedDot());
    }

    @Test
    public void doubleTapZoomsInAndOutAndATapClosesTheIdleImage() {
        open();
        frame(1000);
        assertTrue(image().isIdle());

        // After the first double tap the scale rate times the minimum zoom must equal the maximum
        // zoom, since the rate is measured relative to the fitted size; the second double tap must
        // bring the rate back to 1.
        doubleTap();
        assertEquals(image().getMaxZoom(), image().getScaleRate() * image().getMiniZoom(), 0.001);
        doubleTap();
        assertEquals(1, image().getScaleRate(), 0.001);

        // A single tap on an idle, unzoomed image must end the activity; the one-second idle lets
        // any delayed handling of the tap run first.
        tap(SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void longPressOffersToSaveTheImageAndToastsTheResult() throws Exception {
        // External storage is reported as mounted before opening, so the save path does not stop
        // at a storage check.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open();
        frame(1000);
        longPress();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The long press must show a confirmation dialog with this exact message, and confirming
        // it must lead to the first toast text.
        assertEquals("确定要保存这张图片吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());

        // Without the cached file there is nothing to save.
        assertTrue(new File(ImageLoader.getCacheFilePath(url)).delete());
        longPress();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存图片失败", ShadowToast.getTextOfLatestToast());

        // A secure remote image is saved from its cached copy too.
        String secure = "https://127.0.0.1:1/step.png";
        // Launched directly with a single remote path, so no thumbnails or index are passed.
        show(secure);
        Wait.until(this::loaded);
        // The PNG is written into the cache path only after the page has loaded, so the save that
        // follows reads this file.
        try (FileOutputStream out = new FileOutputStream(ImageLoader.getCacheFilePath(secure))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        longPress();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void opensWithoutThumbnailsAndTakesATouchWithNoPages() {
        // The only path is a resource id written as a number, and the image view must still end up
        // holding a drawable.
        show(String.valueOf(R.mipmap.placeholder_image));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(image().getDrawable() != null);

        // An empty path list: a tap with no pages must leave the activity running.
        show();
        tap(SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void imageViewFitsItsLayoutSourceShowsWithoutAStartRectAndScrollsAlongTheAxisAsked() throws Exception {
        // Built straight from an attribute set carrying android:src, outside any activity.
        MyImageView view = new MyImageView(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.src, "@mipmap/placeholder_image").build());
        // Layout must come before the first draw so the fitted zoom is computed for a 300 by 300
        // view; the minimum zoom is 300 divided by the image's longer side, for example 0.5 for a
        // 600 by 400 image.
        view.layout(0, 0, 300, 300);
        Bitmap screen = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        assertEquals(300f / Math.max(view.getImageWidth(), view.getImageHeight()), view.getMiniZoom(), 0.001);

        Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        view.setImageBitmap(red);
        // With false as the first argument, the very next draw must already show the bitmap with
        // red at the centre, so there is no opening animation to wait for.
        view.setFromRect(false, new Rect(0, 0, 10, 10));
        view.draw(new Canvas(screen));
        assertEquals(Color.RED, screen.getPixel(150, 150));

        // Both scroll methods are private, so they are reached by reflection; each is given its
        // target offset and 200 as the second argument.
        Method scrollX = MyImageView.class.getDeclaredMethod("animateScrollX", float.class, float.class);
        Method scrollY = MyImageView.class.getDeclaredMethod("animateScrollY", float.class, float.class);
        scrollX.setAccessible(true);
        scrollY.setAccessible(true);
        scrollX.invoke(view, 40f, 200f);
        scrollY.invoke(view, -20f, 200f);
        // After 300 ms the image matrix must translate by 40 on X and -20 on Y within half a
        // pixel, so a scroll on one axis leaves the other axis' target untouched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        assertEquals(40, values[Matrix.MTRANS_X], 0.5);
        assertEquals(-20, values[Matrix.MTRANS_Y], 0.5);
    }
}
