/*
 * Shows one bitmap fitted and centred over a black background, lets it be zoomed and panned, and
 * can animate it in from a source rectangle and out to a destination rectangle. Two matrices make
 * up the drawing transform: baseMatrix holds the fit (or the current animation step), and
 * suppMatrix holds zoom and pan applied after it. getImageViewMatrix rebuilds their product into
 * displayMatrix, and onDraw draws with it. The mode field tells onDraw whether to refit the image
 * or to clip to the rectangle held in animState. To get the enter animation, call setFromRect with
 * true before the first draw; animateToRect plays the exit and then runs its callback.
 */
package com.belritro.recipe.libaray.imagewatch;

import android.animation.Animator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageView;

public class MyImageView extends ImageView {

    /**
     * Per-frame state shared between the animators and onDraw: the clip rectangle's origin and
     * size in view coordinates, plus the background alpha. startRect and endRect are set by both
     * animations but not read by onDraw.
     */
    class AnimState {
        RectF startRect;
        RectF endRect;
        float left;
        float top;
        float width;
        float height;
        int alpha;
    }

    /**
     * Holds baseMatrix followed by suppMatrix and is rebuilt in place. getImageMatrix returns this
     * same instance, so a caller's reference reflects later changes.
     */
    private final Matrix displayMatrix = new Matrix();

    protected Bitmap bitmap;

    private Rect fromRect;

    private int imageWidth;
    private int imageHeight;
    private Paint paint;

    /**
     * miniZoom is the scale that fits the whole bitmap in the view; zoomTo lets the scale rise to
     * twice maxZoom.
     */
    float miniZoom;
    float maxZoom;

    protected Matrix baseMatrix = new Matrix();
    protected Matrix suppMatrix = new Matrix();
    /**
     * Scratch buffer overwritten by each getMatrixValue call.
     */
    private final float[] matrixValues = new float[9];

    /**
     * Created on the constructing thread; the scroll runnables run on that thread's looper.
     */
    protected Handler handler = new Handler();

    /**
     * Distance already applied by the current scroll animation, so each frame translates only the
     * part not yet moved.
     */
    float scrollXOffset = 0f;
    float scrollYOffset = 0f;

    private AnimState animState = new AnimState();

    private boolean hasFromRect = false;
    private boolean animating = false;

    // Drawing modes: normal fit-to-view, waiting for/playing the enter animation, playing the exit animation
    private static int MODE_NORMAL = 0;
    private static int MODE_PENDING_ENTER = 1;
    private static int MODE_ANIMATING_OUT = 2;
    private int mode = MODE_NORMAL;

    public MyImageView(Context context, AttributeSet set) {
        super(context, set);
        initView();
    }

    /**
     * Writes into matrix a uniform scale that fits the bitmap inside the view, centred, and
     * updates miniZoom and maxZoom as a side effect. Example: view 1080x1920 and bitmap 500x2000
     * give widthScale 2.16 and heightScale 0.96. miniZoom is then 0.96 and the default maxZoom is
     * 1.92. The translation is x = (1080 - 480) / 2 = 300 and y = 0.
     */
    private void computeFitMatrix(Bitmap bitmap, Matrix matrix) {

        if (bitmap == null || matrix == null) {
            return;
        }

        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        matrix.reset();

        float widthScale = viewWidth / bitmapWidth;
        float heightScale = viewHeight / bitmapHeight;
        float miniZoom = Math.min(widthScale, heightScale);
        float maxZoom = Math.max(widthScale, heightScale);

        this.miniZoom = miniZoom;
        this.maxZoom = miniZoom * 2;

        // For a bitmap at least three times taller than wide, maxZoom becomes the larger fit scale
        // (2.16 in the example above), so it can be zoomed until it fills the view's width.
        if (bitmapHeight > bitmapWidth && bitmapHeight / bitmapWidth >= 3) {
            this.maxZoom = maxZoom;
        }

        matrix.postScale(miniZoom, miniZoom);
        matrix.postTranslate((viewWidth - bitmapWidth * miniZoom) / 2, (viewHeight - bitmapHeight * miniZoom) / 2);
    }

    private void initView() {
        paint = new Paint();
        paint.setColor(getResources().getColor(android.R.color.black));
        paint.setStyle(Paint.Style.FILL);

        setScaleType(ScaleType.MATRIX);
    }

    /**
     * Maps the bitmap bounds through the display matrix and, on each requested axis, computes a
     * shift. A side shorter than the view is centred; a longer side loses any gap at its leading
     * or trailing edge. Example: view width 1080 and a mapped rect from 50 to 1330 give deltaX =
     * -50. The shift goes into suppMatrix through translateBy.
     */
    protected void keepInBounds(boolean x, boolean y) {
        Bitmap bm = bitmap;
        if (bm == null) {
            return;
        }
        Matrix m = getImageViewMatrix();
        RectF rect = new RectF(0, 0, bm.getWidth(), bm.getHeight());
        m.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0, deltaY = 0;
        if (y) {
            float viewHeight = getHeight();
            if (height < viewHeight) {
                deltaY = (viewHeight - height) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = getHeight() - rect.bottom;
            }
        }

        if (x) {
            float viewWidth = getWidth();
            if (width < viewWidth) {
                deltaX = (viewWidth - width) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
        }

        translateBy(deltaX, deltaY);
        getImageViewMatrix();
        invalidate();
    }

    /**
     * Base is applied first, so suppMatrix's translations are in view pixels after the fit. Many
     * callers invoke this only to refresh displayMatrix.
     */
    public Matrix getImageViewMatrix() {
        displayMatrix.reset();
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(suppMatrix);
        return displayMatrix;
    }

    protected float getMatrixValue(Matrix m, int whichValue) {
        m.getValues(matrixValues);
        return matrixValues[whichValue];
    }

    /**
     * Post-translation, so the deltas are in view pixels whatever the current zoom.
     */
    public void translateBy(float deltaX, float deltaY) {
        suppMatrix.postTranslate(deltaX, deltaY);
        getImageViewMatrix();
        invalidate();
    }

    /**
     * Scrolls at constant speed for duration milliseconds by reposting itself on the handler. Each
     * tick moves by the total due (speed * t) minus what has already been applied. Example: dx 300
     * over 150 ms is 2 px/ms, so ticks at t = 40 and t = 100 move 80 and then 120. Because t is
     * clamped to 150, the total is exactly 300.
     */
    protected void animateScrollX(final float dx, final float duration) {
        scrollXOffset = 0f;

        final float speed = dx / duration;
        final long startTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                float t = Math.min(duration, currentTime - startTime);
                translateBy(speed * t - scrollXOffset, 0);
                scrollXOffset = speed * t;
                if (t < duration) {
                    handler.post(this);
                }
            }
        });
    }

    /**
     * Vertical counterpart of animateScrollX, tracked by scrollYOffset.
     */
    protected void animateScrollY(final float dy, final float duration) {
        scrollYOffset = 0f;

        final float speed = dy / duration;
        final long startTime = System.currentTimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                float t = Math.min(duration, currentTime - startTime);
                translateBy(0, speed * t - scrollYOffset);
                scrollYOffset = speed * t;
                if (t < duration) {
                    handler.post(this);
                }
            }
        });
    }

    /**
     * The mode becomes pending-enter only when the flag is true; the enter animation then runs on
     * the first draw.
     */
    public void setFromRect(boolean hasFromRect, Rect rect) {
        this.hasFromRect = hasFromRect;
        mode = hasFromRect ? MODE_PENDING_ENTER : MODE_NORMAL;
        this.fromRect = rect;
    }

    /**
     * The background is painted first. Outside normal mode its alpha comes from animState, so the
     * black fades from 0 to 255 on enter and from 255 to 0 on exit. The first eligible draw in
     * pending-enter mode only starts the enter animation and returns; the animator's invalidations
     * produce the following frames.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        int alpha = 255;
        if (mode != MODE_NORMAL && animState != null) {
            alpha = animState.alpha;
        }

        paint.setAlpha(alpha);
        canvas.drawPaint(paint);

        if (getDrawable() == null) {
            return;
        }

        if ((getDrawable().getIntrinsicWidth() == 0) || (getDrawable().getIntrinsicHeight() == 0)) {
            return;
        }

        if (hasFromRect && !animating && mode == MODE_PENDING_ENTER) {
            animateFromRect(bitmap);
            return;
        }

        int saveCount = canvas.getSaveCount();
        canvas.save();

        // During either animation the canvas origin moves to the animated rectangle and drawing is
        // clipped to its size. The animators build baseMatrix in that rectangle's local
        // coordinates.
        if (mode == MODE_PENDING_ENTER || mode == MODE_ANIMATING_OUT) {
            canvas.translate(animState.left, animState.top);
            canvas.clipRect(0, 0, animState.width, animState.height);
        } else {

            // Normal mode refits baseMatrix on every draw, so the fit follows the current view
            // size. The clip covers the padded content area, offset by the view's scroll position.
            computeFitMatrix(bitmap, baseMatrix);

            getImageViewMatrix();

            int scrollX = getScrollX();
            int scrollY = getScrollY();

            int left = getLeft();
            int right = getRight();
            int top = getTop();
            int bottom = getBottom();

            int paddingLeft = getPaddingLeft();
            int paddingRight = getPaddingRight();
            int paddingTop = getPaddingTop();
            int paddingBottom = getPaddingBottom();

            canvas.clipRect(scrollX + paddingLeft, scrollY + paddingTop, scrollX + right - left - paddingRight, scrollY + bottom - top - paddingBottom);
            canvas.translate(getPaddingLeft(), getPaddingTop());
        }

        if (displayMatrix != null) {
            canvas.concat(displayMatrix);
        }

        getDrawable().draw(canvas);

        // Restoring to the saved count undoes this draw's translate, clip and concat.
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Tracking a first back press (not a repeat) and consuming it means onKeyUp receives a
        // tracked event.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            event.startTracking();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A completed back press while zoomed past the fit scale zooms back to fit and is
        // consumed. Any other press goes to default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled()) {
            float scale = getScale();
            if (scale > miniZoom) {
                zoomToCenter(miniZoom);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * If bitmap or destination is null, the callback runs at once. Otherwise zoom is first reset
     * to fit, the fitted rectangle becomes the start, and over 300 ms the clip, the scale and the
     * background alpha (255 to 0) move toward the destination. The callback runs on end but not on
     * cancel.
     */
    public void animateToRect(Rect destination, final Runnable finishRunnable) {
        if (bitmap == null || destination == null) {
            if (finishRunnable != null) {
                finishRunnable.run();
            }
            return;
        }

        zoomToCenter(getMiniZoom());

        animating = true;
        mode = MODE_ANIMATING_OUT;

        float viewWidth = this.getWidth();
        float viewHeight = this.getHeight();
        final float bitmapWidth = this.bitmap.getWidth();
        final float bitmapHeight = this.bitmap.getHeight();

        // Example: a 1000x500 bitmap in a 1080x1920 view gives startScale 1.08, a 1080x540 rect,
        // left 0 and top 690.
        float startScale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);

        float width = bitmapWidth * startScale;
        float left = (viewWidth - width) / 2;
        float height = bitmapHeight * startScale;
        float top = (viewHeight - height) / 2;

        animState.startRect = new RectF(left, top, left + width, top + height);
        animState.endRect = new RectF(destination.left, destination.top, destination.right, destination.bottom);

        animState.left = left;
        animState.top = top;
        animState.width = width;
        animState.height = height;
        animState.alpha = 255;

        // max makes the bitmap cover the destination and be cropped by the clip. For a 200x200
        // destination with the bitmap above, endScale = max(0.2, 0.4) = 0.4, so it is drawn at
        // 400x200 and its sides are cut.
        float endScale = Math.max((destination.right - destination.left) / bitmapWidth, (destination.bottom - destination.top) / bitmapHeight);
        ValueAnimator animator = new ValueAnimator();

        animator.setValues(PropertyValuesHolder.ofFloat("scale", startScale, endScale),
                PropertyValuesHolder.ofFloat("left", left, destination.left),
                PropertyValuesHolder.ofFloat("top", top, destination.top),
                PropertyValuesHolder.ofFloat("width", width, destination.right - destination.left),
                PropertyValuesHolder.ofFloat("height", height, destination.bottom - destination.top),
                PropertyValuesHolder.ofInt("alpha", 255, 0));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue("scale");
                float left = (float) animation.getAnimatedValue("left");
                float top = (float) animation.getAnimatedValue("top");
                float width = (float) animation.getAnimatedValue("width");
                float height = (float) animation.getAnimatedValue("height");
                int alpha = (int) animation.getAnimatedValue("alpha");

                animState.left = left;
                animState.top = top;
                animState.width = width;
                animState.height = height;
                animState.alpha = alpha;

                baseMatrix.reset();
                baseMatrix.postScale(scale, scale);
                // Centres the scaled bitmap inside the current clip rectangle; onDraw has already
                // moved the canvas to the rectangle's top-left.
                baseMatrix.postTranslate(animState.width / 2 - bitmapWidth * scale / 2, animState.height / 2 - bitmapHeight * scale / 2);

                getImageViewMatrix();
                invalidate();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (finishRunnable != null) {
                    finishRunnable.run();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Reverse of animateToRect: over 300 ms it grows from fromRect to the fitted rectangle while
     * the background fades in. It returns without animating if fromRect or bitmap is null.
     */
    protected void animateFromRect(Bitmap bitmap) {
        if (fromRect == null || bitmap == null) {
            return;
        }

        animating = true;

        float viewWidth = getWidth();
        float viewHeight = getHeight();
        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();

        // max makes the bitmap cover the source rectangle. Example: a 300x300 fromRect and a
        // 1000x500 bitmap give max(0.3, 0.6) = 0.6, so it is drawn at 600x300 and cropped to
        // 300x300.
        float startScale = Math.max((fromRect.right - fromRect.left) / bitmapWidth, (fromRect.bottom - fromRect.top) / bitmapHeight);
        float finalScale = Math.min(viewWidth / bitmapWidth, viewHeight / bitmapHeight);
        float width = bitmapWidth * finalScale;
        float left = (viewWidth - width) / 2;
        float height = bitmapHeight * finalScale;
        float top = (viewHeight - height) / 2;

        animState.startRect = new RectF(fromRect.left, fromRect.top, fromRect.right, fromRect.bottom);
        animState.endRect = new RectF(left, top, left + width, top + height);
        animState.left = fromRect.left;
        animState.top = fromRect.top;
        animState.width = fromRect.right - fromRect.left;
        animState.height = fromRect.bottom - fromRect.top;
        animState.alpha = 0;

        baseMatrix.reset();
        baseMatrix.postScale(startScale, startScale);
        baseMatrix.postTranslate(fromRect.left, fromRect.top);
        getImageViewMatrix();
        invalidate();

        ValueAnimator animator = new ValueAnimator();
        animator.setValues(PropertyValuesHolder.ofFloat("scale", startScale, finalScale),
                PropertyValuesHolder.ofFloat("left", fromRect.left, left),
                PropertyValuesHolder.ofFloat("top", fromRect.top, top),
                PropertyValuesHolder.ofFloat("width", fromRect.right - fromRect.left, width),
                PropertyValuesHolder.ofFloat("height", fromRect.bottom - fromRect.top, height),
                PropertyValuesHolder.ofInt("alpha", 0, 255));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float scale = (float) animation.getAnimatedValue("scale");
                float left = (float) animation.getAnimatedValue("left");
                float top = (float) animation.getAnimatedValue("top");
                float width = (float) animation.getAnimatedValue("width");
                float height = (float) animation.getAnimatedValue("height");
                int alpha = (int) animation.getAnimatedValue("alpha");

                animState.left = left;
                animState.top = top;
                animState.width = width;
                animState.height = height;
                animState.alpha = alpha;

                baseMatrix.reset();
                baseMatrix.postScale(scale, scale);
                baseMatrix.postTranslate(animState.width / 2 - bitmapWidth * scale / 2, animState.height / 2 - bitmapHeight * scale / 2);

                getImageViewMatrix();
                invalidate();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // On end the view returns to normal mode with the fit matrix restored. On cancel only
            // the mode is reset; the next normal draw refits baseMatrix anyway.
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                mode = MODE_NORMAL;
                computeFitMatrix(MyImageView.this.bitmap, baseMatrix);
                getImageViewMatrix();
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
                mode = MODE_NORMAL;
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Zooms about the view's centre.
     */
    protected void zoomToCenter(float scale) {
        float cx = getWidth() / 2.0f;
        float cy = getHeight() / 2.0f;
        zoomTo(scale, cx, cy);
    }

    /**
     * scale is absolute (view pixels per bitmap pixel) and is clamped to [miniZoom, 2 * maxZoom].
     * The change applied is its ratio to the current scale. Example: miniZoom 0.96 and suppMatrix
     * scale 1.5 give a current scale of 1.44, so zooming to 0.96 post-scales by 0.667 about the
     * pivot, after which the image is kept in bounds.
     */
    protected void zoomTo(float scale, float centerX, float centerY) {
        if (scale > maxZoom * 2) {
            scale = maxZoom * 2;
        } else if (scale < miniZoom) {
            scale = miniZoom;
        }

        float oldScale = getScale();
        float deltaScale = scale / oldScale;

        suppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
        getImageViewMatrix();
        keepInBounds(true, true);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            this.bitmap = bitmap;
            setImageHeight(bitmap.getHeight());
            setImageWidth(bitmap.getWidth());
            Drawable drawable = getDrawable();
            if (drawable != null) {
                drawable.setDither(true);
            }
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
            bitmap = bitmapDrawable.getBitmap();
            setImageHeight(drawable.getIntrinsicHeight());
            setImageWidth(drawable.getIntrinsicWidth());
            drawable.setDither(true);
        }
    }

    public int getImageHeight() {
        return imageHeight;
    }

    /**
     * Returns the composed display matrix, not the ImageView's own image matrix.
     */
    @Override
    public Matrix getImageMatrix() {
        return displayMatrix;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public float getMaxZoom() {
        return maxZoom;
    }

    public float getMiniZoom() {
        return miniZoom;
    }

    /**
     * In normal mode baseMatrix's scale equals miniZoom, so multiplying gives the overall scale.
     * Only MSCALE_X is read, which holds as long as suppMatrix receives only uniform scales and
     * translations.
     */
    protected float getScale() {
        return getMatrixScale(suppMatrix) * miniZoom;
    }

    /**
     * Zoom relative to the fit; 1 means fitted.
     */
    public float getScaleRate() {
        return getMatrixScale(suppMatrix);
    }

    protected float getMatrixScale(Matrix m) {
        return getMatrixValue(m, Matrix.MSCALE_X);
    }

    public boolean isIdle() {
        return !animating;
    }

    /**
     * Only recorded for the getter; drawing uses the bitmap's own dimensions.
     */
    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }
}
