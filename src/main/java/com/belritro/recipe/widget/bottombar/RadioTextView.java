/*
 * A TextView that keeps a checked flag, toggled on each click, and reflects it as state_checked in
 * its drawable state. Each setChecked call notifies the one registered listener, and a nested
 * setChecked made from inside that listener updates the flag without notifying again.
 */
package com.belritro.recipe.widget.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

public class RadioTextView extends TextView implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioTextView checkableTextView, boolean isChecked);
    }

    private OnCheckedChangeListener listener;
    private boolean checked = false;
    private boolean isDispatching;

    public RadioTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    int[] checkedStateSet = {android.R.attr.state_checked};


    public RadioTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        setClickable(true);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {

        // Reserves one slot beyond the caller's request for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    @Override
    public boolean performClick() {
        // The state flips before super.performClick runs any click listener.
        toggle();

        return super.performClick();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener){
        this.listener = checkedChangeListener;
    }

    @Override
    public void setChecked(boolean isChecked) {
        // Only a real change refreshes the drawable state; the listener is still called when the
        // value stays the same.
        if (checked != isChecked) {
            checked = isChecked;
            refreshDrawableState();
        }

        // This guard stops recursion when a listener sets the checked state again during dispatch.
        if (isDispatching) {
            return;
        }
        isDispatching = true;

        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }

        isDispatching = false;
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
