/*
 * Immutable list row of type CONTENT carrying display text, an image and a drawable placeholder
 * resource id; equality and hash cover these three plus the ListItem fields via callSuper.
 */
package ru.vellanix.proximabox.screens.overview.entity;

import androidx.annotation.DrawableRes;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import ru.vellanix.proximabox.model.Image;

@Getter
@EqualsAndHashCode(callSuper = true)
public final class ContentItem extends ListItem {

    private final String text;
    private final Image image;

    @DrawableRes
    private final int placeholderResId;

    public ContentItem(String id, Long orderId, long index, String text, Image image,
            @DrawableRes int placeholderResId) {
        super(id, orderId, index, ItemType.CONTENT);
        this.text = text;
        this.image = image;
        this.placeholderResId = placeholderResId;
    }
}
