package app.widget;

import android.view.View;

/**
 * Asked by RecipeScrollListener for the next page when the footer comes into view.
 */
public interface OnLoadMoreListener {

    /**
     * @param view the footer view the scroll listener works with
     */
    void onLoadMore(View view);
}
