/*
 * Turns an Item into the strings shown in the player's on-screen header, choosing a TV layout or a
 * film layout from the item's type. TV items yield the channel title, channel number, logo URL,
 * formatted start time and an on-air marker. Other items yield the title, a year-and-genre line
 * and the country. The on-air marker is read from resources once, in the constructor, and each
 * call checks it against server time.
 */
package ru.vellanix.proximabox.screens.player;

import android.content.res.Resources;
import android.text.TextUtils;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.providers.ServerTimeProvider;

public final class OsdHelper {

    private static final String TV_ITEM_START_FORMAT = "dd.MM.yyyy | HH:mm";
    private static final String EMPTY_TEXT = "";

    private final String mOnAirText;

    public OsdHelper(final Resources resources) {
        // Upper-cased once here so that every getDescription2 call reuses the same string.
        mOnAirText = resources.getString(R.string.item_live_text).toUpperCase();
    }

    public String getTitle(final Item item) {
        return item.getType() == Item.Type.ITEM_TV ? item.getChannelTitle() : item.getTitle();
    }

    public String getSubtitle(final Item item) {
        return item.getType() == Item.Type.ITEM_TV ? item.getTitle() : null;
    }

    public String getPosition(final Item item) {
        return item.getType() == Item.Type.ITEM_TV ? String.valueOf(item.getChannelNum()) : null;
    }

    public String getLogo(final Item item) {
        return (item.getType() == Item.Type.ITEM_TV) && (item.getLogo() != null) ? item.getLogo().getUrl() : null;
    }

    public String getDescription1(final Item item) {
        return item.getType() == Item.Type.ITEM_TV ? ServerTimeProvider.format(TV_ITEM_START_FORMAT, item.getStart()) : getFilmDescription1(item);
    }

    public String getDescription2(final Item item) {
        if (item.getType() == Item.Type.ITEM_TV) {
            final long now = ServerTimeProvider.now();
            // Both bounds are strict, so at exactly the start or finish instant the item counts as
            // not on air and the empty string is returned.
            return ((now > item.getStart()) && (now < item.getFinish())) ? mOnAirText : EMPTY_TEXT;
        }

        return TextUtils.isEmpty(item.getCountry()) ? EMPTY_TEXT : item.getCountry();
    }

    /**
     * Builds "year | genre" and drops the separator when a part is missing. Year 2010 with genre
     * Drama gives "2010 | Drama", genre alone gives "Drama", and neither part gives null rather
     * than an empty string.
     */
    private static String getFilmDescription1(final Item item) {
        String info = EMPTY_TEXT;

        if (item.getYear() != null) {
            info += item.getYear();
        }

        if (!TextUtils.isEmpty(item.getGenre())) {
            if (info.length() > 0) {
                info += " | ";
            }
            info += item.getGenre();
        }

        return TextUtils.isEmpty(info) ? null : info;
    }
}
