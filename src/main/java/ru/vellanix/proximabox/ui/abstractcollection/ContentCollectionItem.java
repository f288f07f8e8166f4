/*
 * Content row that adds a title, subtitle and logo Uri to the base fields, with its type fixed to
 * CONTENT.
 */
package ru.vellanix.proximabox.ui.abstractcollection;

import android.net.Uri;

import lombok.EqualsAndHashCode;
import lombok.NonNull;

/**
 * Because callSuper is true, equality compares id, type and order value together with title,
 * subtitle and logo.
 */
@EqualsAndHashCode(callSuper = true)
public final class ContentCollectionItem extends AbstractCollectionItem {

    private final String mTitle;
    private final String mSubtitle;
    private final Uri mLogo;

    public String getTitle() {
        return mTitle;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public Uri getLogo() {
        return mLogo;
    }

    /**
     * Lombok's NonNull makes the constructor throw NullPointerException for a null id. Title,
     * subtitle and logo may be null.
     */
    public ContentCollectionItem(@NonNull String id, long orderId, String title, String subtitle, Uri logo) {
        super(id, ItemType.CONTENT, orderId);
        mTitle = title;
        mSubtitle = subtitle;
        mLogo = logo;
    }
}
