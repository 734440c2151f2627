/*
 * Gives each CheckableWidget child an id if it had none and the shared childListener when it is
 * added. A tab that checks itself reaches childListener, which unchecks the previous tab and
 * records the new id; check(id) does the same from code. Both set protectFromCheckedChange while
 * they change tabs themselves, so the calls these changes cause in childListener are ignored.
 * setCheckedId is the only place checkedId changes, and it always notifies the
 * OnTabCheckedListener.
 */
package com.belritro.recipe.widget.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;

/**
 * Holds the tabs (CheckableWidget children) and keeps exactly one of them checked. Checking a tab,
 * by a tap or by check(id), unchecks the previous one and notifies the OnTabCheckedListener.
 */
public class BottombarGroup extends LinearLayout {

    public interface OnTabCheckedListener {
        void onCheckedChanged(BottombarGroup group, @IdRes int checkedId);
    }

    /**
     * NO_ID until the first check; check(NO_ID) sets it back, with every tab unchecked.
     */
    private int checkedId = View.NO_ID;
    private boolean protectFromCheckedChange;
    private OnTabCheckedListener onTabCheckedListener;

    private final CheckableWidget.OnCheckedChangeWidgetListener childListener = new CheckableWidget.OnCheckedChangeWidgetListener() {
        @Override
        public void onCheckedChanged(CheckableWidget widget, boolean isChecked) {
            // Changes made by the group itself, and unchecks, need no handling.
            if (protectFromCheckedChange || !isChecked) {
                return;
            }
            protectFromCheckedChange = true;
            // e.g. tab A checked and tab B tapped: A is unchecked under the flag, then checkedId
            // becomes B.
            if (checkedId != View.NO_ID && checkedId != widget.getId()) {
                setCheckedStateForView(checkedId, false);
            }
            protectFromCheckedChange = false;
            setCheckedId(widget.getId());
        }
    };

    public BottombarGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof CheckableWidget) {
            if (child.getId() == View.NO_ID) {
                // An id is needed because tabs are found again by id in setCheckedStateForView.
                child.setId(View.generateViewId());
            }
            ((CheckableWidget) child).setOnCheckedChangeWidgetListener(childListener);
        }
    }

    /**
     * Checks the tab with the given id and unchecks the one checked before.
     */
    public void check(@IdRes int id) {
        // Checking the current tab again does nothing and sends no event; check(NO_ID) with
        // nothing checked still goes on and notifies NO_ID.
        if (id != View.NO_ID && id == checkedId) {
            return;
        }
        protectFromCheckedChange = true;
        if (checkedId != View.NO_ID) {
            setCheckedStateForView(checkedId, false);
        }
        if (id != View.NO_ID) {
            // The flag keeps childListener from running setCheckedId for this tab too, so the
            // listener is told once.
            setCheckedStateForView(id, true);
        }
        protectFromCheckedChange = false;
        setCheckedId(id);
    }

    public void setOnCheckedChangeListener(OnTabCheckedListener listener) {
        this.onTabCheckedListener = listener;
    }

    private void setCheckedId(@IdRes int id) {
        checkedId = id;
        if (onTabCheckedListener != null) {
            onTabCheckedListener.onCheckedChanged(this, checkedId);
        }
    }

    private void setCheckedStateForView(int viewId, boolean checked) {
        // findViewById searches the group's whole subtree, the group included.
        View view = findViewById(viewId);
        if (view instanceof CheckableWidget) {
            ((CheckableWidget) view).setChecked(checked);
        }
    }
}
