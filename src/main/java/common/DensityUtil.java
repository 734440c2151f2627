/*
 * Holds static dp-to-pixel helpers that all end in dp2px, which reads the density from the given
 * context's display metrics on every call.
 */
package common;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the current screen.
 */
public class DensityUtil {

    /**
     * Rounds to the nearest pixel, e.g. 4 dp at density 2.75 gives 11 px.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest pixel; for negative dp
        // the cast truncates toward zero, so -1 dp at density 2 gives -1 px.
        return (int) (dp * density + 0.5f);
    }

    /** Same as dp2px. */
    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }

    /** Same as dp2px. */
    public static int dpToPx(Context context, float dp) {
        return dp2px(context, dp);
    }
}
