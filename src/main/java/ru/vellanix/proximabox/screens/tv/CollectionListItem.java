/*
 * Immutable description of one collection as the horizontal list shows it: its id, its place in
 * the list, whether it is still loading, its items, the item to select first and the type that
 * decides its width. Equality and hash cover all six fields. A change in any field, even only
 * initialSelection, therefore makes an item with the same id count as changed content when the
 * list adapter diffs it.
 */
package ru.vellanix.proximabox.screens.tv;

import java.util.List;

import ru.vellanix.proximabox.screens.tv.list.entity.ItemType;
import ru.vellanix.proximabox.screens.tv.list.entity.ListItem;

final class CollectionListItem {

    /**
     * Passed to CollectionViewHolder.bind as the selected collection index when no collection is
     * focused; every collection then counts as active.
     */
    public static final int NO_INDEX = -1;
    private final String id;
    /**
     * Position of this collection into parent collection list
     */
    private final int index;
    /**
     * When true, the holder shows its progress view instead of the item grid.
     */
    private final boolean isProgress;
    private final List<ListItem> items;
    /**
     * Adapter position that the holder selects on a fresh bind.
     */
    private final int initialSelection;
    /**
     * Major collection item type or null
     */
    private final ItemType majorItemType;

    public CollectionListItem(final String id, final int index, final boolean isProgress, final List<ListItem> items, final int initialSelection, final ItemType majorItemType) {
        this.id = id;
        this.index = index;
        this.isProgress = isProgress;
        this.items = items;
        this.initialSelection = initialSelection;
        this.majorItemType = majorItemType;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CollectionListItem)) {
            return false;
        }
        final CollectionListItem other = (CollectionListItem) o;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Null-safe comparison: two null ids are equal, and a null id never equals a non-null one.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) {
            return false;
        }
        if (this.getIndex() != other.getIndex()) {
            return false;
        }
        if (this.isProgress() != other.isProgress()) {
            return false;
        }
        final Object this$items = this.getItems();
        final Object other$items = other.getItems();
        // Uses List.equals, so the items must be equal element by element and in the same order.
        if (this$items == null ? other$items != null : !this$items.equals(other$items)) {
            return false;
        }
        if (this.getInitialSelection() != other.getInitialSelection()) {
            return false;
        }

        final Object this$majorItemType = this.getMajorItemType();
        final Object other$majorItemType = other.getMajorItemType();
        if (this$majorItemType == null ? other$majorItemType != null : !this$majorItemType.equals(other$majorItemType)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Null fields contribute 43 and booleans contribute 79 or 97, so objects that are equal
        // also produce equal hashes.
        final int PRIME = 59;
        int result = 1;
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        result = result * PRIME + this.getIndex();
        result = result * PRIME + (this.isProgress() ? 79 : 97);
        final Object $items = this.getItems();
        result = result * PRIME + ($items == null ? 43 : $items.hashCode());
        result = result * PRIME + this.getInitialSelection();
        final Object $majorItemType = this.getMajorItemType();
        result = result * PRIME + ($majorItemType == null ? 43 : $majorItemType.hashCode());
        return result;
    }

    public String toString() {
        return "CollectionListItem(id=" + this.getId() + ", index=" + this.getIndex() + ", isProgress=" + this.isProgress() + ", items=" + this.getItems() + ", initialSelection=" + this.getInitialSelection() + ", majorItemType=" + this.getMajorItemType() + ")";
    }

    public String getId() {
        return this.id;
    }

    public int getIndex() {
        return this.index;
    }

    public boolean isProgress() {
        return this.isProgress;
    }

    public List<ListItem> getItems() {
        return this.items;
    }

    public int getInitialSelection() {
        return this.initialSelection;
    }

    public ItemType getMajorItemType() {
        return this.majorItemType;
    }
}
