/*
 * Maps one list of positions onto three parts: headers from 0 to headerCount-1, then the inner
 * adapter's items, then the footers. getItemViewType encodes the part and the header or footer
 * index in the view type, and onCreateViewHolder decodes it back to the stored View. Binding and
 * recycling reach the inner adapter only for its own positions. The observer registered in the
 * constructor keeps the outer notifications in step with the inner adapter. The shown code only
 * adds headers and footers.
 */
package app.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an adapter and adds header views before and footer views after its items. Headers and
 * footers span the full width in a StaggeredGridLayoutManager. The inner adapter is bound with its
 * own positions, and its change notifications are passed on shifted by the header count.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // View types of headers and footers: the base plus the index in its list. Inner types are
    // expected to stay out of these ranges.
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    // Half of MIN_VALUE, so the header range starting at MIN_VALUE and the footer range starting
    // here are each about a billion wide and do not overlap for any real count.
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;

    // Raw type, so the inner adapter's own ViewHolder type passes through unchecked.
    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    private final List<View> footerViews = new ArrayList<>();

    // Each range callback adds headerViews.size() to the inner positions, e.g. with two headers an
    // insert at inner 0 becomes outer 2; a full change needs no shift.
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + headerViews.size(), itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // RecyclerView only reports moves of a single item.
            notifyItemMoved(fromPosition + headerViews.size(), toPosition + headerViews.size());
        }
    };

    public HeaderFooterAdapter(RecyclerView.Adapter adapter) {
        this.innerAdapter = adapter;
        // Registered before the wrapper is attached, so every later change of the inner adapter is
        // passed on.
        innerAdapter.registerAdapterDataObserver(observer);
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        // The new header is the last one, at outer position size-1; every inner item and footer
        // moves down by one.
        notifyItemInserted(headerViews.size() - 1);
    }

    public void addFooterView(View view) {
        footerViews.add(view);
        // Counted after adding, so getItemCount()-1 is the new footer at the very end.
        notifyItemInserted(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + innerAdapter.getItemCount() + footerViews.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = headerViews.size();
        if (position < headerCount) {
            // e.g. header index 1 gives MIN_VALUE+1.
            return TYPE_HEADER + position;
        }
        int innerCount = innerAdapter.getItemCount();
        if (position < headerCount + innerCount) {
            return innerAdapter.getItemViewType(position - headerCount);
        }
        // The footer index is the position less headers and inner items, e.g. 2 headers, 10 items
        // and position 12 give TYPE_FOOTER+0.
        return TYPE_FOOTER + position - headerCount - innerCount;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = null;
        // Types are matched against the current list sizes; one outside both ranges goes to the
        // inner adapter.
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
            view = headerViews.get(viewType - TYPE_HEADER);
        } else if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + footerViews.size()) {
            view = footerViews.get(viewType - TYPE_FOOTER);
        }
        if (view == null) {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }

        // The layout params must already be the staggered ones when the holder is laid out, or the
        // layout manager replaces them and the full-span flag is lost.
        if (((RecyclerView) parent).getLayoutManager() instanceof StaggeredGridLayoutManager) {
            // Width and height are kept from the view's own params; a view without params gets
            // full width and wrapped height.
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            StaggeredGridLayoutManager.LayoutParams fullSpanParams = (lp == null)
                    ? new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    : new StaggeredGridLayoutManager.LayoutParams(lp.width, lp.height);
            fullSpanParams.setFullSpan(true);
            view.setLayoutParams(fullSpanParams);
        }
        // The holder wraps the stored View itself; because each header and footer has its own view
        // type, RecyclerView offers this holder only for that same view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Headers give a negative index and footers one at or past the inner count, so neither
        // reaches the inner adapter; their views need no binding.
        int innerPosition = position - headerViews.size();
        if (innerPosition >= 0 && innerPosition < innerAdapter.getItemCount()) {
            innerAdapter.onBindViewHolder(holder, innerPosition);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        int innerPosition = position - headerViews.size();
        if (innerPosition >= 0 && innerPosition < innerAdapter.getItemCount()) {
            // Payload binds are filtered the same way as full binds.
            innerAdapter.onBindViewHolder(holder, innerPosition, payloads);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Header and footer holders are recognised by their itemView, so only holders of inner
        // items go back to the inner adapter.
        if (!headerViews.contains(holder.itemView) && !footerViews.contains(holder.itemView)) {
            innerAdapter.onViewRecycled(holder);
        }
    }
}
