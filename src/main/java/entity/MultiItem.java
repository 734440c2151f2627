package entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A list item that tells a MultiItemAdapter which row type it is (getItemType).
 */
public interface MultiItem extends MultiItemEntity {
}
