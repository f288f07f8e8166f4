/*
 * Converts model items into typed rows for the TV list screen. createItems walks the input in
 * order and picks a builder by subtype: programs become ProgramItem with a formatted start time
 * and a timing state, channels become IconifiedItem with a logo URL, and everything else becomes
 * RegularItem. A progress row is added before the content when hasPrev is set and after it when
 * hasNext is set. itemTypeOf applies the same subtype mapping without building an item.
 */
package ru.vellanix.proximabox.screens.tv.list;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.providers.ServerTimeProvider;
import ru.vellanix.proximabox.screens.tv.list.entity.IconifiedItem;
import ru.vellanix.proximabox.screens.tv.list.entity.ItemType;
import ru.vellanix.proximabox.screens.tv.list.entity.ListItem;
import ru.vellanix.proximabox.screens.tv.list.entity.ProgramItem;
import ru.vellanix.proximabox.screens.tv.list.entity.ProgressItem;
import ru.vellanix.proximabox.screens.tv.list.entity.RegularItem;

public final class ItemFactory {

    /**
     * The two progress rows need distinct ids because the adapter matches old and new rows by id
     * alone, and a shared id would let a diff treat the head and tail rows as one item.
     */
    private static final String HEAD_PROGRESS_ITEM_ID = "head_progress_item_id";
    private static final String TAIL_PROGRESS_ITEM_ID = "TAIL_progress_item_id";

    private static final String TIME_FORMAT = "HH:mm";

    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, so each thread gets its own
     * instance, created lazily on its first get().
     */
    private final ThreadLocal<DateFormat> mDateFormatThreadLocal = new ThreadLocal<DateFormat>() {

        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat(TIME_FORMAT);
        }
    };

    public List<ListItem> createItems(List<Item> items, boolean hasPrev, boolean hasNext) {

        // The two extra slots leave room for both progress rows, so adding them needs no resize.
        final List<ListItem> result = new ArrayList<>(items.size() + 2);

        if (hasPrev) {

            result.add(new ProgressItem(HEAD_PROGRESS_ITEM_ID));
        }

        for (Item item : items) {

            if (item.getSubtype() == Item.Subtype.PROGRAM) {

                result.add(createTvGuideItem(item));

            } else if (item.getSubtype() == Item.Subtype.CHANNEL) {

                result.add(createChanneltem(item));

            } else {

                result.add(createRegulartem(item));
            }
        }

        if (hasNext) {

            result.add(new ProgressItem(TAIL_PROGRESS_ITEM_ID));
        }

        return result;
    }

    public ItemType itemTypeOf(Item item) {

        if (item.getSubtype() == Item.Subtype.PROGRAM) {

            return ItemType.PROGRAM;

        } else if (item.getSubtype() == Item.Subtype.CHANNEL) {

            return ItemType.ICONIFIED;
        }

        return ItemType.REGULAR;
    }

    public ListItem createTvGuideItem(Item item) {

        final String id = item.getId();
        final Long orderId = item.getOrderId();
        final Date start = new Date(item.getStart());
        final String startFormatted = mDateFormatThreadLocal.get().format(start);
        final String title = item.getTitle();
        // A missing image gives a null icon URL instead of an exception.
        final String iconUrl = item.getImage() == null ? null : item.getImage().getUrl();
        final long now = ServerTimeProvider.now();

        // Both bounds count as CURRENT: with start 1000 and finish 2000, a time of 2000 is
        // CURRENT, 2001 is PAST and 999 is SOON.
        final int state;
        if (now > item.getFinish()) {

            state = ProgramItem.PAST;

        } else if (now < item.getStart()) {

            state = ProgramItem.SOON;

        } else {

            state = ProgramItem.CURRENT;
        }
        return new ProgramItem(id, orderId, startFormatted, title, iconUrl, state);
    }

    public ListItem createChanneltem(Item item) {

        final String id = item.getId();
        final Long orderId = item.getOrderId();
        final String title = item.getTitle();
        final String logoUrl = item.getLogo() == null ? null : item.getLogo().getUrl();

        return new IconifiedItem(id, orderId, title, logoUrl);
    }

    public ListItem createRegulartem(Item item) {

        final String id = item.getId();
        final String title = item.getTitle();
        final Long orderId = item.getOrderId();

        return new RegularItem(id, orderId, title);
    }
}
