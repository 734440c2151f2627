/*
 * Both public methods go through getAdapter, which returns the current HeaderFooterAdapter or
 * wraps the adapter already set and installs the wrapper, so later calls add to the same wrapper.
 */
package app.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds header and footer views to the HeaderFooterAdapter of a RecyclerView. A RecyclerView whose
 * adapter is not one yet gets its adapter wrapped first.
 */
public class HeaderFooterUtil {

    public static void addHeader(RecyclerView recyclerView, View view) {
        getAdapter(recyclerView).addHeaderView(view);
    }

    public static void addFooter(RecyclerView recyclerView, View view) {
        getAdapter(recyclerView).addFooterView(view);
    }

    private static HeaderFooterAdapter getAdapter(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderFooterAdapter) {
            return (HeaderFooterAdapter) adapter;
        }
        // The adapter must be set before the first call: the wrapper holds the adapter present
        // now, and a null one fails when the constructor registers its observer.
        HeaderFooterAdapter wrapper = new HeaderFooterAdapter(adapter);
        recyclerView.setAdapter(wrapper);
        return wrapper;
    }
}
