/*
 * Immutable holder for an optional TV category depth read from the tv_category key; equality
 * compares that value, and EMPTY stands for no depth.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public final class ContextDeep implements Serializable  {
    public static final int NO_VALUE = -1;

    @SerializedName("tv_category")
    private final Integer tvCategory;

    public static final ContextDeep EMPTY = new ContextDeep(null);

    public ContextDeep(Integer tvCategory) {
        this.tvCategory = tvCategory;
    }

    /**
     * Unboxes the depth, mapping null to NO_VALUE (-1).
     */
    public int getTvCategoryDeep() {
        return tvCategory == null ? NO_VALUE : tvCategory;
    }
}
