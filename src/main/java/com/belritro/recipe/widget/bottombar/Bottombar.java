/*
 * Keeps its own checked flag and copies it to the icon and label found in setup, then redraws its
 * own drawable state with state_checked and tells the one listener, which BottombarGroup sets when
 * the tab is added. setup must run after the children are in place; before it, or when a child
 * type is missing, the state is kept but not shown on that child. A tap goes through performClick
 * to toggle, which only checks, so unchecking comes from setChecked(false).
 */
package com.belritro.recipe.widget.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/**
 * One tab of the bottom bar: a vertical layout holding a RadioImageView (icon) above a
 * RadioTextView (label), both declared as its children in the layout with state_checked
 * selectors. The tab takes the taps and passes its checked state to the icon and label. Like a
 * radio button, tapping a checked tab leaves it checked.
 */
public class Bottombar extends LinearLayout implements CheckableWidget {

    /**
     * Merged into the drawable state when checked, so state_checked selectors on this view's own
     * background apply.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private RadioImageView imageView;
    private RadioTextView textView;
    private boolean checked;
    private OnCheckedChangeWidgetListener listener;

    public Bottombar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Finds the icon and label among the children and lets this tab take their taps.
     */
    public void setup() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The children are made non-clickable below, so taps reach this layout rather than the
        // icon or label.
        setClickable(true);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioImageView) {
                imageView = (RadioImageView) child;
            } else if (child instanceof RadioTextView) {
                textView = (RadioTextView) child;
            }
        }
        if (imageView != null) {
            imageView.setClickable(false);
            // Shows on the child a checked state set before setup ran.
            imageView.setChecked(checked);
        }
        if (textView != null) {
            textView.setClickable(false);
            textView.setChecked(checked);
        }
    }

    public void setBarBackgroundColor(@ColorRes int colorRes) {
        setBackgroundColor(ContextCompat.getColor(getContext(), colorRes));
    }

    @Override
    public void setOnCheckedChangeWidgetListener(OnCheckedChangeWidgetListener listener) {
        this.listener = listener;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One slot more than asked for, room for the state_checked merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public boolean performClick() {
        toggle();
        // Toggles first, so click listeners run after the tab and the group already hold the new
        // state.
        return super.performClick();
    }

    @Override
    public void setChecked(boolean isChecked) {
        // An unchanged value returns here, so the listener hears only real changes.
        if (checked == isChecked) {
            return;
        }
        checked = isChecked;
        if (imageView != null) {
            imageView.setChecked(isChecked);
        }
        if (textView != null) {
            textView.setChecked(isChecked);
        }
        // Makes the view call onCreateDrawableState again, so the background follows the new
        // state.
        refreshDrawableState();
        if (listener != null) {
            listener.onCheckedChanged(this, isChecked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        if (!checked) {
            setChecked(true);
        }
    }
}
