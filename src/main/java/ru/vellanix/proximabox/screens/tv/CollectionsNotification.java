/*
 * Immutable pair of a collection list and a flag that tells whether the collection hierarchy has
 * been resolved. Equality and hash cover both fields, so two notifications with equal lists but
 * different flags are not equal.
 */
package ru.vellanix.proximabox.screens.tv;

import java.util.List;

final class CollectionsNotification {

    private final List<ItemCollection> collections;
    private final boolean isCollectionsHierarchyResolved;

    public CollectionsNotification(final List<ItemCollection> collections, final boolean isCollectionsHierarchyResolved) {
        this.collections = collections;
        this.isCollectionsHierarchyResolved = isCollectionsHierarchyResolved;
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CollectionsNotification)) {
            return false;
        }
        final CollectionsNotification other = (CollectionsNotification) o;
        final Object this$collections = this.getCollections();
        final Object other$collections = other.getCollections();
        // List.equals compares elements in order; two null lists are equal.
        if (this$collections == null ? other$collections != null : !this$collections.equals(other$collections)) {
            return false;
        }
        if (this.isCollectionsHierarchyResolved() != other.isCollectionsHierarchyResolved()) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $collections = this.getCollections();
        result = result * PRIME + ($collections == null ? 43 : $collections.hashCode());
        // The flag contributes 79 or 97, so equal objects produce equal hashes.
        result = result * PRIME + (this.isCollectionsHierarchyResolved() ? 79 : 97);
        return result;
    }

    public String toString() {
        return "CollectionsNotification(collections=" + this.getCollections() + ", isCollectionsHierarchyResolved=" + this.isCollectionsHierarchyResolved() + ")";
    }

    public List<ItemCollection> getCollections() {
        return this.collections;
    }

    public boolean isCollectionsHierarchyResolved() {
        return this.isCollectionsHierarchyResolved;
    }
}
