/*
 * An ImageView that keeps a checked flag and can show a small badge in its top-right corner. A
 * click toggles the flag. The flag adds state_checked to the drawable state, so state-list
 * drawables change with it, and each setChecked call notifies the single registered listener. The
 * badge drawable is loaded once at construction, and setRedPointVisible only decides whether
 * onDraw paints it.
 */
package com.belritro.recipe.widget.bottombar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

import com.belritro.recipe.R;

import common.DensityUtil;

public class RadioImageView extends ImageView implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioImageView checkableImageView, boolean isChecked);
    }


    private OnCheckedChangeListener listener;
    private boolean checked = false;
    private Drawable redPointDrawable = null;
    private boolean redPointVisible = false;
    private boolean isDispatching;

    public RadioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Holds the one extra state merged into the drawable state while checked.
     */
    int[] checkedStateSet = {android.R.attr.state_checked};


    public RadioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        setClickable(true);

        redPointDrawable = getResources().getDrawable(R.mipmap.red_point);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {

        // Asks for one extra slot so there is room to merge state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(redPointVisible){

            // The badge is a square pointWidth pixels on each side, aligned to the top and right
            // edges.
            int pointWidth = DensityUtil.dip2px(getContext(), 12.0F);
            int pointRight = getWidth() - pointWidth;

            redPointDrawable.setBounds(pointRight, 0, pointRight+ pointWidth, pointWidth);
            redPointDrawable.draw(canvas);
        }
    }

    @Override
    public boolean performClick() {
        // Toggling happens before super.performClick, so any click listener already sees the new
        // checked state.
        toggle();

        return super.performClick();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener){
        this.listener = checkedChangeListener;
    }

    @Override
    public void setChecked(boolean isChecked) {
        // The drawable state is refreshed only on a real change, but the listener below is
        // notified on every call, including when the value is unchanged.
        if (checked != isChecked) {
            checked = isChecked;
            refreshDrawableState();
        }

        // If a listener calls setChecked again, the flag is still updated but no nested
        // notification is sent.
        if (isDispatching) {
            return;
        }
        isDispatching = true;

        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }

        isDispatching = false;
    }

    public void setRedPointVisible(boolean redPointVisible) {
        this.redPointVisible = redPointVisible;

        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
