/*
 * Loading placeholder row that has only an id and the NO_ORDER_ID order value.
 */
package ru.vellanix.proximabox.ui.abstractcollection;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

@EqualsAndHashCode(callSuper = true)
public final class ProgressCollectionItem extends AbstractCollectionItem {

    public ProgressCollectionItem(@NonNull String id) {
        super(id, ItemType.PROGRESS, NO_ORDER_ID);
    }
}
