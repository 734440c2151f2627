/*
 * Fed by RecyclerView's scroll callbacks: both record the current offset, and each may call
 * checkLoadMore, which asks the listener for the next page once the highest visible position
 * reaches the last item. The footer gates the request through canLoadMore, so unless the listener
 * moves the footer out of idle, e.g. with showLoading, every further scroll down asks again.
 */
package app.widget;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Remembers the vertical scroll offset and, when a load-more listener and a footer are set, asks
 * for the next page once the last item (the footer) is visible while the footer is ready to load.
 */
public class RecipeScrollListener extends RecyclerView.OnScrollListener {

    /**
     * The value of computeVerticalScrollOffset at the last state change or scroll; 0 before the
     * first event.
     */
    private int scrollOffset;
    private OnLoadMoreListener loadMoreListener;
    private LoadMoreFooter footerView;

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setFooterView(LoadMoreFooter footerView) {
        this.footerView = footerView;
    }

    /** The vertical scroll offset seen at the last scroll event. */
    public int getScrollOffset() {
        return scrollOffset;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        scrollOffset = recyclerView.computeVerticalScrollOffset();
        // A drag on a list too short to scroll gives no onScrolled call, so the end is checked here
        // too.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            checkLoadMore(recyclerView);
        }
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        scrollOffset = recyclerView.computeVerticalScrollOffset();
        // Layout passes report (0, 0); only a scroll down asks for more.
        if (dy > 0) {
            checkLoadMore(recyclerView);
        }
    }

    private void checkLoadMore(RecyclerView recyclerView) {
        if (loadMoreListener == null || footerView == null || !footerView.canLoadMore()) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only staggered grids are checked; with any other layout manager no page is asked for.
        if (!(layoutManager instanceof StaggeredGridLayoutManager)) {
            return;
        }
        // Each span reports its own last visible position; the largest is the one nearest the end.
        int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
        // NO_POSITION is -1, below any real position, so spans with nothing visible don't raise
        // it.
        int lastVisible = RecyclerView.NO_POSITION;
        for (int position : positions) {
            lastVisible = Math.max(lastVisible, position);
        }
        // e.g. 21 items, 20 recipes and the footer: lastVisible 20 reaches 20 and more is asked
        // for. An empty list gives NO_POSITION and asks nothing.
        if (lastVisible != RecyclerView.NO_POSITION && lastVisible >= layoutManager.getItemCount() - 1) {
            loadMoreListener.onLoadMore(footerView);
        }
    }
}
