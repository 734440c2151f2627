/*
 * An ImageView that clips its drawing to a rectangle with corners shaped by quadratic curves of
 * size roundRadius. onLayout stores the laid-out size, and setRoundRadius changes the corner size
 * and redraws.
 */
package com.belritro.recipe.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {

    float viewHeight;
    float viewWidth;

    float roundRadius;

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Clipping is skipped until the view is larger than the radius in both directions; with
        // the default radius of 0 the clip is the plain full rectangle.
        if(viewWidth > roundRadius && viewHeight > roundRadius){
            Path path = new Path();

            path.moveTo(roundRadius, 0);
            path.lineTo(viewWidth - roundRadius, 0);
            // Each corner is a quadratic curve with the corner point as its control point, which
            // gives a rounded but not exactly circular corner.
            path.quadTo(viewWidth, 0, viewWidth, roundRadius);
            path.lineTo(viewWidth, viewHeight - roundRadius);
            path.quadTo(viewWidth, viewHeight, viewWidth - roundRadius, viewHeight);
            path.lineTo(roundRadius, viewHeight);
            path.quadTo(0, viewHeight, 0, viewHeight - roundRadius);
            path.lineTo(0, roundRadius);
            path.quadTo(0, 0, roundRadius, 0);
            canvas.clipPath(path);
        }




        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Cached here so onDraw builds the path from the most recent laid-out size.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    public void setRoundRadius(float radius){
        roundRadius= radius;

        invalidate();
    }
}
