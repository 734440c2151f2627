package baseadapter;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import entity.MultiItem;

/**
 * A multi-type list adapter: each item's getItemType picks the layout registered with
 * addItemType, and convert binds it.
 */
public abstract class MultiItemAdapter<T extends MultiItem, VH extends BaseViewHolder> extends BaseMultiItemQuickAdapter<T, VH> {

    /** Appends one item at the end of the list. */
    public void addItem(T item) {
        addData(item);
    }
}
