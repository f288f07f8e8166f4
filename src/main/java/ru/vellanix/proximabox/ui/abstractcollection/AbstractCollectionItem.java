/*
 * Immutable base for the rows of a collection list: each row carries an id, an ItemType that
 * selects its view kind, and an order value. Lombok derives equality and hash code from all three
 * fields.
 */
package ru.vellanix.proximabox.ui.abstractcollection;

import androidx.annotation.NonNull;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public abstract class AbstractCollectionItem {

    /**
     * Order value for rows that have no position of their own. ProgressCollectionItem always
     * passes it.
     */
    public static final long NO_ORDER_ID = Long.MIN_VALUE;

    @NonNull
    private final String mId;
    @NonNull
    private final ItemType mItemType;
    private final long mOrderId;

    @NonNull
    public String getId() {
        return mId;
    }

    @NonNull
    public ItemType getItemType() {
        return mItemType;
    }

    public long getOrderId() {
        return mOrderId;
    }

    /**
     * The constructor is package-private, so subclasses can only be declared in this package.
     */
    AbstractCollectionItem(@NonNull String id, @NonNull ItemType itemType, long orderId) {
        mId = id;
        mItemType = itemType;
        mOrderId = orderId;
    }
}
