/*
 * Picks the item view for an item type: LIST gets a counter view, and every other type gets the
 * plain base view.
 */
package ru.vellanix.proximabox.widget.item;

import android.content.Context;

import ru.vellanix.proximabox.model.Item;

public class ItemFactory {
    public static BaseItemView makeView(Context context, Item.Type type) {
        switch (type) {
            case LIST:
                return new CounterItemView(context);
            default:
                return new BaseItemView(context);
        }
    }
}
