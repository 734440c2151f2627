/*
 * A Checkable view contract that adds an id and listeners for check changes and general state
 * changes.
 */
package com.belritro.recipe.widget.bottombar;

import android.widget.Checkable;

public interface CheckableWidget extends Checkable {

    int getId();

    void setOnCheckedChangeWidgetListener(OnCheckedChangeWidgetListener listener);

    public interface OnCheckedChangeWidgetListener{
        void onCheckedChanged(CheckableWidget widget, boolean isChecked);
    }

    public interface WidgetStateListener {
        void onStateChanged(CheckableWidget widget);
    }
}
