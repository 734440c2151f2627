/*
 * Decodes images from a content URI or a ParcelFileDescriptor at a reduced sample size, rotates,
 * crops and scales bitmaps, and runs work on a background thread behind a progress dialog.
 * Decoding makes two passes over one descriptor with one Options object: a bounds-only pass whose
 * outWidth and outHeight feed computeInSampleSize, then the pixel decode. runWithProgress shows
 * the dialog and starts a ProgressTask. The ProgressTask registers with the TaskHost so the dialog
 * follows host start, stop and completion, and it posts its own dismissal through the given
 * Handler when the task ends.
 */
package com.belritro.recipe.libaray.cropimage;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.Closeable;
import java.io.FileDescriptor;
import java.io.IOException;

public class BitmapUtil {

    // Runs a task on a worker thread while a progress dialog follows the host's lifecycle.
    private static class ProgressTask extends TaskHost.TaskListener
            implements Runnable {
        private final TaskHost host;
        private final ProgressDialog dialog;
        private final Runnable task;
        private final android.os.Handler handler;
        /**
         * Reached both from run, where it is posted, and from onComplete, where it is called
         * directly; it always unregisters from the host before touching the dialog.
         */
        private final Runnable dismissRunnable = new Runnable() {
            public void run() {
                host.removeListener(ProgressTask.this);
                if (dialog.getWindow() != null) {
                    dialog.dismiss();
                }
            }
        };

        public ProgressTask(TaskHost host, Runnable task,
                            ProgressDialog dialog, android.os.Handler handler) {
            this.host = host;
            this.dialog = dialog;
            this.task = task;
            host.addListener(this);
            this.handler = handler;
        }

        /**
         * Dismisses at once, then cancels any dismissRunnable that run already posted so it does
         * not fire later.
         */
        @Override
        public void onComplete(TaskHost host) {
            dismissRunnable.run();
            handler.removeCallbacks(dismissRunnable);
        }

        /**
         * Runs on the worker thread; the finally posts dismissal even when the task throws.
         */
        public void run() {
            try {
                task.run();
            } finally {
                handler.post(dismissRunnable);
            }
        }

        @Override
        public void onStart(TaskHost host) {
            dialog.show();
        }

        @Override
        public void onStop(TaskHost host) {
            dialog.hide();
        }
    }

    /**
     * A value of -1 for either limit means no limit. lowerBound is the smallest factor that brings
     * w*h/factor² down to maxPixels; upperBound is the largest that keeps both sides at least
     * miniThumb, or 128 without one. Example: 4000x3000 with maxPixels 1,000,000 and miniThumb 500
     * gives lowerBound ceil(sqrt(12)) = 4 and upperBound min(8, 6) = 6, so 6 is returned.
     */
    private static int calculateSampleSize(BitmapFactory.Options options,
                                           int miniThumb, int maxPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        int lowerBound = (maxPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxPixels));

        int upperBound = (miniThumb == -1) ? 128 :
                (int) Math.min(Math.floor(w / miniThumb), Math.floor(h / miniThumb));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With overlapping bounds, a set miniThumb wins: upperBound, the coarsest factor it
        // allows, is returned.
        if ((maxPixels == -1) && (miniThumb == -1)) {
            return 1;
        } else if (miniThumb == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    /**
     * Rounds the raw factor up to a power of two while it is 8 or less, and up to a multiple of 8
     * above that; 0 or below yields 1. Examples: 3 becomes 4, 6 becomes 8, 13 becomes 16, 17
     * becomes 24.
     */
    public static int computeInSampleSize(BitmapFactory.Options options,
                                          int minSideLength, int maxNumOfPixels) {
        int initialSize =
                calculateSampleSize(options, minSideLength, maxNumOfPixels);
        int roundedSize;
        if (initialSize <= 8) {
            roundedSize = 1;
            while (roundedSize < initialSize) {
                roundedSize <<= 1;
            }
        } else {
            roundedSize = (initialSize + 7) / 8 * 8;
        }

        return roundedSize;
    }

    /**
     * Returns null when no descriptor can be opened, when the bounds pass reports cancellation or
     * an unknown size, or on OutOfMemoryError. width reaches computeInSampleSize as its minimum
     * side length and height as its pixel limit, so -1 turns either limit off. A caller's Options
     * is modified in place.
     */
    public static Bitmap decodeSampledBitmap(int width, int height, Uri uri,
                                             ContentResolver cr, ParcelFileDescriptor input,
                                             BitmapFactory.Options options) {
        try {
            if (input == null) {
                input = openDescriptor(uri, cr);
            }
            if (input == null) return null;


            if (options == null) options = new BitmapFactory.Options();
            FileDescriptor fd = input.getFileDescriptor();
            options.inJustDecodeBounds = true;
            BitmapDecoder.getInstance().decode(fd, options);
            if (options.mCancel ||
                    options.outWidth == -1 || options.outHeight == -1) return null;
            options.inSampleSize = computeInSampleSize(
                    options, width, height);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            return BitmapDecoder.getInstance().decode(fd, options);
        } catch (OutOfMemoryError ex) {
            Log.e("Util", "Got oom exception ", ex);
            return null;
        } finally {
            closeFileDescriptor(input);
        }

    }

    public static Bitmap decodeUri(int w, int h, Uri uri, ContentResolver cr,
                                   boolean newOption) {
        ParcelFileDescriptor input = null;
        try {
            input = cr.openFileDescriptor(uri, "r");
            return decodeSampledBitmap(w, h, uri, cr, input,
                    newOption ? newOptions() : null);
        } catch (IOException ex) {
            return null;
        } finally {
            closeFileDescriptor(input);
        }
    }

    private static ParcelFileDescriptor openDescriptor(Uri uri,
                                                       ContentResolver cr) {
        try {
            return cr.openFileDescriptor(uri, "r");
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap decodeFileDescriptor(int width, int height,
                                              ParcelFileDescriptor fd, boolean startNewOption) {
        return decodeSampledBitmap(width, height, null, null, fd,
                startNewOption ? newOptions() : null);
    }

    /**
     * Rotates by rotation degrees about the center, with filtering. When a new bitmap results,
     * source is recycled and must not be used again; rotation 0, a null source or OutOfMemoryError
     * return source untouched.
     */
    public static Bitmap rotateBitmap(Bitmap source, int rotation) {
        if (rotation == 0 || source == null) return source;
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix m = new Matrix();
        m.setRotate(rotation, w / 2f, h / 2f);
        try {
            Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, w, h, m, true);
            if (bitmap != source) {
                source.recycle();
                return bitmap;
            }
        } catch (OutOfMemoryError e) {
            // if out of memory just return source.
        }
        return source;
    }

    /**
     * context acts as both the dialog's owner and the TaskHost; the dialog is indeterminate and
     * not cancelable, and its dismissal runs on handler's thread.
     */
    public static void runWithProgress(
            TaskHost context, String title, String message, Runnable task,
            android.os.Handler handler) {
        ProgressDialog dialog = ProgressDialog.show(context, title, message,
                true, false);
        new Thread(new ProgressTask(context, task, dialog, handler)).start();
    }

    /**
     * Produces a width x height bitmap. scaleMatrix is overwritten when scaling is needed. If
     * needRecycle is set, imgSrc is recycled once it has been replaced.
     */
    public static Bitmap cropAndScale(Matrix scaleMatrix, Bitmap imgSrc, int width, int height, boolean isFullScreenWallpaper, boolean needRecycle) {
        Bitmap anotherImgSrc = imgSrc;
        Bitmap bitmap = null;
        Matrix matrix = null;

        bitmap = anotherImgSrc;
        int dx = bitmap.getWidth() - width;
        int dy = bitmap.getHeight() - height;
        // When the target is larger than the source in some dimension and this is not a
        // full-screen wallpaper, the source is centered on a new, initially transparent bitmap
        // without scaling. Example: source 300x800 and target 400x600 give dx -100 and dy 200, so
        // the source rect (0,100)-(300,700) is drawn into (50,0)-(350,600).
        if ((isFullScreenWallpaper == false) && (dx < 0 || dy < 0)) {
            Bitmap dstBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(dstBmp);

            int x = Math.max(0, dx / 2);
            int y = Math.max(0, dy / 2);

            Rect bitmapRect = new Rect(x, y, x + Math.min(width, bitmap.getWidth()),
                    y + Math.min(height, bitmap.getHeight()));

            x = (width - bitmapRect.width()) / 2;
            y = (height - bitmapRect.height()) / 2;
            Rect dstRect = new Rect(x, y, width - x, height - y);
            c.drawBitmap(bitmap, bitmapRect, dstRect, null);
            if (needRecycle) {
                bitmap.recycle();
            }
            return dstBmp;
        } else {
            // Scales so the image covers the target: it matches width when srcRatio <= dstRatio
            // and height otherwise, and it skips scales from 0.9 to 1.0. Example: 1000x500 into
            // 400x400 gives ratios 2 > 1, scale 0.8, an 800x400 bitmap, then a 400x400 crop at x
            // 200.
            float dstRatio = width / (float) height;
            float srcRatio = bitmap.getWidth() / (float) bitmap.getHeight();

            float scale;
            if (!(srcRatio > dstRatio)) {
                scale = width / (float) bitmap.getWidth();
                if ((scale < 0.9F) || (scale > 1.0F)) {
                    matrix = scaleMatrix;
                    matrix.setScale(scale, scale);
                } else {
                    matrix = null;
                }
            } else {
                scale = height / (float) bitmap.getHeight();
                if ((scale < 0.9F) || (scale > 1.0F)) {
                    matrix = scaleMatrix;
                    matrix.setScale(scale, scale);
                } else {
                    matrix = null;
                }
            }

            if (matrix != null) {
                anotherImgSrc = bitmap;
                bitmap = Bitmap.createBitmap(anotherImgSrc, 0, 0, anotherImgSrc.getWidth(), anotherImgSrc.getHeight(), matrix, true);
            }

            // anotherImgSrc is still imgSrc here, so the original is recycled only when scaling
            // produced a new bitmap.
            if ((needRecycle) && (bitmap != imgSrc)) {
                anotherImgSrc.recycle();
            }
            dx = Math.max(0, bitmap.getWidth() - width);
            dy = Math.max(0, bitmap.getHeight() - height);
            anotherImgSrc = bitmap;
            bitmap = Bitmap.createBitmap(anotherImgSrc, dx / 2, dy / 2, width, height);

            if ((bitmap != anotherImgSrc) && ((needRecycle) || (anotherImgSrc != imgSrc))) {
                anotherImgSrc.recycle();
            }
            return bitmap;
        }
    }


    public static void closeFileDescriptor(ParcelFileDescriptor input) {
        if (input == null) return;
        try {
            input.close();
        } catch (Throwable t) {
        }
    }

    public static BitmapFactory.Options newOptions() {
        return new BitmapFactory.Options();
    }

    public static void closeQuietly(Closeable x) {

        if (x == null) return;
        try {
            x.close();
        } catch (Throwable t) {
        }
    }

    /**
     * Reference equality covers two nulls; a null x with a non-null y throws NullPointerException.
     */
    public static boolean isEqual(String x, String y) {
        return x == y || x.equals(y);
    }
}
