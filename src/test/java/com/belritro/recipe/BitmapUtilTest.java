/*
 * Checks BitmapUtil's sample-size choice, sampled decoding from a file descriptor, rotation,
 * crop-and-scale and the progress dialog shown while a task runs. Source images from halves have a
 * red left half and a blue right half, so a single pixel shows where the content moved.
 */
package com.belritro.recipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.view.View;

import com.belritro.recipe.libaray.cropimage.BitmapUtil;
import com.belritro.recipe.libaray.cropimage.TaskHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapUtilTest {

    /**
     * Only outWidth and outHeight are filled, as a bounds-only decode leaves them; -1 for a limit
     * means that limit is not applied.
     */
    private static int sample(int w, int h, int minSide, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = w;
        options.outHeight = h;
        return BitmapUtil.computeInSampleSize(options, minSide, maxPixels);
    }

    @Test
    public void sampleSizesRoundUp() {
        assertEquals(1, sample(4000, 3000, -1, -1));
        // 300x300 under a 10000-pixel cap needs a factor of 3 per side, rounded up to 4.
        assertEquals(4, sample(300, 300, -1, 10000));
        // Both limits: the side limit wins (6, rounded to 8) unless it is below the pixel cap's.
        assertEquals(8, sample(4000, 3000, 500, 1000000));
        assertEquals(16, sample(4000, 3000, 500, 100000));
        // The pixel cap alone needs 17 per side here (1700/17 = 100), and the expected 24 shows
        // that sizes above 8 round up to a multiple of 8.
        assertEquals(24, sample(1700, 1700, -1, 10000));
    }

    /** Left half red, right half blue. */
    private static Bitmap halves(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        Canvas c = new Canvas(b);
        // The clip limits the red fill to the left half, so the right half stays blue.
        c.clipRect(0, 0, w / 2, h);
        c.drawColor(Color.RED);
        return b;
    }

    @Test
    public void decodesSampledFromDescriptorAndClosesIt() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File png = new File(dir, "p.png"), text = new File(dir, "p.txt");
        try (FileOutputStream out = new FileOutputStream(png)) {
            halves(400, 300).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes());
        }
        ParcelFileDescriptor fd = ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY);
        // 400x300 is 120000 pixels; under the 10000 cap that needs about 3.46 per side, rounded to
        // 4, which gives 100x75.
        Bitmap bitmap = BitmapUtil.decodeFileDescriptor(-1, 10000, fd, true);
        assertEquals(100, bitmap.getWidth());
        assertEquals(75, bitmap.getHeight());
        // x 20 of 100 lies in the left half, so red survives the sampling.
        assertEquals(Color.RED, bitmap.getPixel(20, 40));
        // The true argument makes the call close the descriptor after decoding.
        assertFalse(fd.getFileDescriptor().valid());
        // Bytes that are not an image give null.
        assertNull(BitmapUtil.decodeFileDescriptor(-1, 10000,
                ParcelFileDescriptor.open(text, ParcelFileDescriptor.MODE_READ_ONLY), false));
    }

    @Test
    public void rotatesAndCropsToTarget() {
        Bitmap wide = halves(40, 20);
        Bitmap turned = BitmapUtil.rotateBitmap(wide, 90);
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
        // Turning 90 degrees moves the red left half to the top: y 5 of 40 is red and y 35 is
        // blue.
        assertEquals(Color.RED, turned.getPixel(10, 5));
        assertEquals(Color.BLUE, turned.getPixel(10, 35));
        // The source is recycled once the turned copy exists; an angle of 0 returns the given
        // bitmap itself.
        assertTrue(wide.isRecycled());
        assertSame(turned, BitmapUtil.rotateBitmap(turned, 0));

        // Too big: scaled by the tighter side (0.64, to 128x192), then centre-cropped.
        Bitmap big = halves(200, 300);
        Bitmap cropped = BitmapUtil.cropAndScale(new Matrix(), big, 108, 192, false, true);
        assertEquals(108, cropped.getWidth());
        assertEquals(192, cropped.getHeight());
        // Cropping 10 pixels from each side of the 128 width leaves red up to x 54, so 45 is red
        // and 63 is blue; the last argument true recycles the source.
        assertEquals(Color.RED, cropped.getPixel(45, 96));
        assertEquals(Color.BLUE, cropped.getPixel(63, 96));
        assertTrue(big.isRecycled());
        // Too narrow: copied unscaled into the middle, the sides left transparent.
        Bitmap narrow = halves(30, 80);
        Bitmap padded = BitmapUtil.cropAndScale(new Matrix(), narrow, 48, 60, false, false);
        assertEquals(48, padded.getWidth());
        assertEquals(60, padded.getHeight());
        // The offset is (48-30)/2 = 9, so red covers x 9 to 23 and blue 24 to 38: x 4 is
        // transparent, 12 is red and 36 is blue.
        assertEquals(Color.TRANSPARENT, padded.getPixel(4, 30));
        assertEquals(Color.RED, padded.getPixel(12, 30));
        assertEquals(Color.BLUE, padded.getPixel(36, 30));
        assertFalse(narrow.isRecycled());
    }

    @Test
    public void progressDialogFollowsHostUntilTaskEnds() throws Exception {
        ActivityController<TaskHost> host = Robolectric.buildActivity(TaskHost.class).setup();
        Handler handler = new Handler(Looper.getMainLooper());
        CountDownLatch release = new CountDownLatch(1), done = new CountDownLatch(1);
        // The task blocks on release so the dialog can be checked while the task runs.
        BitmapUtil.runWithProgress(host.get(), "Crop", "Saving", () -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            done.countDown();
        }, handler);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View decor = dialog.getWindow().getDecorView();
        assertTrue(dialog.isShowing());
        host.pause().stop();
        // Stopping the host hides the dialog's window instead of dismissing it, and resuming shows
        // it again.
        assertEquals(View.GONE, decor.getVisibility());
        host.restart().start().resume();
        assertEquals(View.VISIBLE, decor.getVisibility());
        release.countDown();
        // After the task ends the dialog is dismissed, so a later restart of the host does not
        // bring it back.
        Wait.until(() -> done.getCount() == 0 && !dialog.isShowing());
        host.pause().stop().start();
        assertFalse(dialog.isShowing());

        // Destroying the host ends the dialog while the task still runs.
        CountDownLatch secondRelease = new CountDownLatch(1);
        BitmapUtil.runWithProgress(host.get(), "Crop", "Saving", () -> {
            try {
                secondRelease.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }, handler);
        Dialog second = ShadowDialog.getLatestDialog();
        assertTrue(second.isShowing());
        // Destroying the host dismisses the dialog although the task is still blocked; releasing
        // it afterwards lets the task thread finish.
        host.stop().destroy();
        assertFalse(second.isShowing());
        secondRelease.countDown();
    }
}
