/*
 * A ScrollView that stretches a header image when the content is dragged down while already at the
 * top, and animates the image back to its resting height when the finger lifts. setupHeaderImage
 * must run first: it stores the image and posts a task that records the resting height as
 * minHeight and a drawable-derived maxHeight. onInterceptTouchEvent claims only mostly-vertical
 * gestures. onTouchEvent turns each move step into an adjustImageHeight call and starts a
 * HeightAnimation on release. All of the resizing writes the image's LayoutParams height and
 * requests a new layout.
 */
package com.belritro.recipe.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ScrollView;

public class RecipeDetailScrollView extends ScrollView {

    /**
     * Finger position from the last down or move handled in onTouchEvent, so each move resizes by
     * the step since the previous event rather than since the first touch.
     */
    float touchDownX;
    float touchDownY;
    /**
     * Previous position seen by onInterceptTouchEvent, tracked apart from touchDownX/Y so the two
     * event paths do not disturb each other's deltas.
     */
    float lastInterceptX;
    float lastInterceptY;

    /**
     * -1 means the bounds are not computed yet; touch resizing stays off until the posted setup
     * task makes minHeight positive.
     */
    int maxHeight = -1;
    int minHeight = -1;

    ImageView imageView;
    private boolean isVerticalScroll = true;

    public RecipeDetailScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecipeDetailScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * moveHeight is the previous Y minus the new Y, so it is negative when the finger moves down.
     * Downward drags grow the image by half the step, capped at maxHeight; upward drags shrink it
     * by the full step, floored at minHeight.
     */
    public void adjustImageHeight(int moveHeight){

        if(moveHeight < 0) {
            if (imageView.getHeight() - (moveHeight / 2) >= minHeight) {

                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // Example: height 400, moveHeight -60 gives 400 + 30 = 430, or maxHeight if that
                // is smaller; a step of -1 adds nothing because -1 / 2 is 0 in integer math.
                params.height = (imageView.getHeight() - (moveHeight/2)) < maxHeight ? imageView.getHeight() - (moveHeight / 2) : maxHeight;
                imageView.requestLayout();
            }
        }else{

            if (imageView.getHeight() > minHeight) {
                ViewGroup.LayoutParams params = imageView.getLayoutParams();
                // Example: height 430, moveHeight 50 gives 380, which is below a minHeight of 400,
                // so the height becomes 400.
                params.height = (imageView.getHeight() - moveHeight) > minHeight ? imageView.getHeight() - moveHeight: minHeight;
                imageView.requestLayout();
            }
        }
    }

    /**
     * Expects the image view to already hold a drawable, since the posted task reads its intrinsic
     * size.
     */
    public void setupHeaderImage(ImageView imageView, final int defaultImageWidth, final int defaultImageHeight){
        this.imageView = imageView;
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // Posting defers the measurement to a later UI-thread message so the view has usually been
        // laid out; a zero width or height falls back to the default arguments.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                if(minHeight == -1){
                    int imageWidth = RecipeDetailScrollView.this.imageView.getWidth() == 0 ? defaultImageWidth : RecipeDetailScrollView.this.imageView.getWidth();
                    int imageHeight = RecipeDetailScrollView.this.imageView.getHeight() == 0 ? defaultImageHeight : RecipeDetailScrollView.this.imageView.getHeight();
                    minHeight = imageHeight;
                    // Example: a 1080x1440 drawable in a 540-wide view gives ratio 2.0 and
                    // maxHeight 720, the height at which the full image fits the view width.
                    double ratio = RecipeDetailScrollView.this.imageView.getDrawable().getIntrinsicWidth() / (double) imageWidth;
                    maxHeight = (int) (RecipeDetailScrollView.this.imageView.getDrawable().getIntrinsicHeight() / (ratio * 1.0));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        float newX = ev.getX();
        float newY = ev.getY();

        float dx = Math.abs(newX - lastInterceptX);
        float dy = Math.abs(newY - lastInterceptY);

        // Ties count as vertical, so a zero-movement event keeps the gesture with the scroll view.
        if (dy >= dx) {
            isVerticalScroll = true;
        } else {
            isVerticalScroll = false;
        }

        lastInterceptX = newX;
        lastInterceptY = newY;

        // Interception also needs ScrollView's own decision, so horizontal gestures stay with
        // child views.
        return super.onInterceptTouchEvent(ev) && isVerticalScroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if(ev.getAction() == MotionEvent.ACTION_DOWN){

            touchDownX = ev.getX();
            touchDownY = ev.getY();
        }else if(ev.getAction() == MotionEvent.ACTION_UP &&  minHeight > 0 && minHeight - 1 < imageView.getHeight()){

            HeightAnimation animation = new HeightAnimation(imageView, minHeight);
            animation.setDuration(300);
            imageView.startAnimation(animation);
        }else if(ev.getAction() == MotionEvent.ACTION_MOVE && minHeight > 0 && getScrollY() <= 0){

            float newX = ev.getX();
            float newY = ev.getY();
            adjustImageHeight((int) (touchDownY - newY));
            touchDownX = newX;
            touchDownY = newY;
        }

        // ScrollView's normal scrolling still runs for every event, after any resizing.
        return super.onTouchEvent(ev);
    }

    /**
     * Drives a view's LayoutParams height from its height at construction to targetHeight over the
     * animation's duration.
     */
    public class HeightAnimation extends Animation {
        View view;
        int targetHeight;
        int startHeight;
        int heightDelta;

        /**
         * Animates the view's height from its current height to the target height.
         * @param view The view to animate
         * @param targetHeight The height of the view which this animation is supposed to grow
         * to
         */
        protected HeightAnimation(final View view, final int targetHeight) {
            this.view = view;
            this.targetHeight = targetHeight;
            this.startHeight = view.getHeight();
            heightDelta = this.targetHeight - startHeight;
        }

        /**
         * Update the holder height according to the elapsed time.
         *
         * @param interpolatedTime value representing the transformation of the animation.
         * @param transformation The transformation object that is updated by this call.
         */
        @Override
        protected void applyTransformation(final float interpolatedTime, final Transformation transformation) {


            // Starts at startHeight when interpolatedTime is 0 and reaches targetHeight at 1.
            // Example: start 700, target 400, delta -300; at 0.5 the height is 400 + 150 = 550.
            final int newHeight = (int) (targetHeight - heightDelta * (1 - interpolatedTime));

            view.getLayoutParams().height = newHeight;
            view.requestLayout();

        }

        /**
         * This method is called once when the animation starts.
         *
         * @param width          Width of the view animated.
         * @param height         Height of the view animated.
         * @param parentWidth    Width of the animated view's parent.
         * @param parentHeight   Height of the animated view's parent.
         */
        @Override
        public void initialize(final int width, final int height, final int parentWidth,
                               final int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
    }
}
