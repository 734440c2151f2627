/*
 * Keeps its own item list and drives a RecyclerView from it. Every row is inflated from the one
 * layout given at construction, and the subclass makes the holder and fills it. Each bind sets a
 * click handler that passes the bound position to the single listener. Every list-changing method
 * sends the matching change notice right after editing the list.
 */
package recycler;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter whose rows all inflate one layout. Subclasses make the holder from the inflated
 * view and bind one item; a click on a row reports the position it was bound with.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected Context context;
    private final int layoutId;
    private final List<T> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /** Makes the holder for a freshly inflated row. */
    protected abstract VH onCreateItemViewHolder(View view, int viewType);

    /** Fills the row for the item at position. */
    protected abstract void onBindItem(VH holder, T item, int position);

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the layout's params are resolved.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return onCreateItemViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindItem(holder, items.get(position), position);
        // A new handler on every bind replaces the one from the view's earlier item, so a recycled
        // view does not report its old position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is fixed at bind time, which is why removeItem rebinds the rows
                    // after a removal.
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /** Appends the items after the current ones. */
    public void addAll(Collection<? extends T> newItems) {
        // Taken before adding: with 3 items and 2 new ones, rows 3 and 4 are announced.
        int start = items.size();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    /** Replaces the whole list. */
    public void setData(Collection<? extends T> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /** Removes one row; the rows after it are rebound so their positions stay right. */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
        // Example: removing position 1 of 5 leaves 4 items, so rows 1 to 3 (count 3) are rebound
        // with their new positions.
        notifyItemRangeChanged(position, items.size() - position);
    }
}
