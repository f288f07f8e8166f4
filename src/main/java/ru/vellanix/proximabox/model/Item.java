/*
 * Content node parsed by Gson, used both as a list holding child items and as a single TV, video
 * or app entry with schedule, images, buttons and actions. Getters normalise missing JSON: several
 * strings become empty, enums get defaults, and arrays are replaced and cached in their fields.
 * Server times arrive in seconds and are returned in milliseconds, and expiry is measured on the
 * elapsed-realtime clock captured at construction. ORDER_COMPARATOR sorts siblings by orderId.
 */
package ru.vellanix.proximabox.model;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.Getter;
import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.utility.Common;

public final class Item implements Serializable {

    /**
     * Ascending by orderId, with a null orderId counting as 0.
     */
    public static final Comparator<Item> ORDER_COMPARATOR = new OrderComparator();

    /**
     * Sentinel -1, also the default channelNum when the JSON omits the button number.
     */
    public static final int NO_TIME = -1;

    private String rid;

    private String id;

    private String title;

    private String subtitle;

    private Item[] items;

    private Type type;

    @SerializedName("content_type")
    private ContentType contentType;

    private Subtype subtype;

    @SerializedName(value = "items_count", alternate = "count")
    private int itemsCount;

    @SerializedName("item_index")
    private int itemIndex;

    /**
     * volatile so a value written through setOrderId on one thread is visible to readers on
     * others; null reads as 0.
     */
    @SerializedName("order_id")
    private volatile Long orderId;

    private Image image;

    private Image logo;

    private Image bgimage;

    private String topline;

    private ButtonInfo[] buttons;

    private String bottomline;

    /**
     * Keeps NO_TIME when neither key is present, because Gson builds Item through its no-argument
     * constructor and the initializer runs first.
     */
    @SerializedName(value = "button_num", alternate = "channel_button_num")
    private int channelNum = NO_TIME;

    private String year;

    private String country;

    private String[] directors;

    private String[] actors;

    private String desc;

    @SerializedName("channel_title")
    private String channelTitle;

    @SerializedName("channel_id")
    private String channelId;

    private boolean active;

    private boolean hd;

    private long start; // seconds

    private long finish; // seconds

    private Rating rating;

    /**
     * Progress, 0 to 100
     */
    private int progress;

    private int limit;

    private int offset;

    private int listcount;

    private int newseries;

    private String[] search_tips;

    private String duplex_server;

    private String duplex_server_sio;

    private double kheight;

    private EventInfo[] actions;

    @SerializedName("left_end")
    private Boolean leftEnd;

    @SerializedName("right_end")
    private Boolean rightEnd;

    private Placeholder placeholder;

    /**
     * Lifetime in seconds counted from mReceivedLocalTimeMs; null or 0 means no expiry for
     * getAvailableLifeTimeMs.
     */
    private Long expire;

    @Getter
    private String ageLimit;

    @Getter
    private String ageRestriction;

    private String context;

    private String[] genre;

    private int duration; // seconds

    @SerializedName("rent_end")
    private volatile Long rentEnd; // seconds


    /**
     * Elapsed realtime at construction, i.e. when the JSON was parsed; this clock is monotonic, so
     * wall-clock changes do not skew expiry.
     */
    private final long mReceivedLocalTimeMs = SystemClock.elapsedRealtime();

    public ContentType getContentType() {
        return contentType;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    /**
     * Joins the array with ", ", e.g. ["drama", "comedy"] gives "drama, comedy"; null stays null.
     * getActors and getDirectors work the same way.
     */
    public String getGenre() {
        return genre == null ? null : TextUtils.join(", ", genre);
    }

    public int getDurationS() {
        return duration;
    }

    public String getActors() {
        return actors == null ? null : TextUtils.join(", ", actors);
    }

    public String getDirectors() {
        return directors == null ? null : TextUtils.join(", ", directors);
    }

    public String getCountry() {
        return country;
    }

    public String getDesc() {
        return desc;
    }

    public String getTitle() {
        return title != null ? title : "";
    }

    public String getSubtitle() {
        return subtitle != null ? subtitle : "";
    }

    public String getChannelTitle() {
        return channelTitle != null ? channelTitle : "";
    }

    public String getChannelId() {
        return channelId != null ? channelId : "";
    }

    public String getId() {
        return id != null ? id : "";
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getOrderId() {
        return orderId == null ? 0 : orderId;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public int getItemsCount() {
        return itemsCount;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public String getRid() {
        return rid;
    }

    /**
     * An absent left_end flag counts as true, so a list without the flag is treated as being at
     * its left edge; isRightEnd mirrors this.
     */
    public boolean isLeftEnd() {
        return leftEnd == null || leftEnd;
    }

    public boolean isRightEnd() {
        return rightEnd == null || rightEnd;
    }

    /**
     * A missing type falls back to LIST, and getSubtype falls back to CATEGORY.
     */
    public Item.Type getType() {
        return type == null ? Item.Type.LIST : type;
    }

    public Item.Subtype getSubtype() {
        return subtype == null ? Item.Subtype.CATEGORY : subtype;
    }

    public String getBackgroundUrl() {
        return bgimage == null ? null : bgimage.getUrl();
    }

    public boolean isActive() {
        return active;
    }

    public boolean isHd() {
        return hd;
    }

    /**
     * Converts stored seconds to milliseconds, e.g. start 1500 gives 1500000; getFinish does the
     * same.
     */
    public long getStart() {
        return start * 1000L;
    }

    public long getFinish() {
        return finish * 1000L;
    }

    public Image getImage() {
        return image;
    }

    public Image getLogo() {
        return logo;
    }

    /**
     * Clamps into 0..100, e.g. 150 gives 100 and -5 gives 0, leaving the stored value as it is.
     */
    public int getProgress() {
        return progress < 0 ? 0 : (progress > 100 ? 100 : progress);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getNewEpisodes() {
        return newseries;
    }

    /**
     * A zero or absent listcount reads as -1.
     */
    public int getListCount() {
        return listcount == 0 ? -1 : listcount;
    }

    public String getYear() {
        return year;
    }

    public Rating getRating() {
        return rating;
    }

    public String getTopLineText() {
        return topline;
    }

    public String getBottomLineText() {
        return bottomline;
    }

    /**
     * Replaces a null array with Common.toArray(), or a non-empty one with the result of
     * Common.cleanArray, and stores it back in the field, so the first call changes the instance
     * and later calls return the stored array; getActions does the same.
     */
    public ButtonInfo[] getButtons() {
        if (buttons == null) {
            buttons = Common.toArray();
        } else if (buttons.length > 0) {
            buttons = (ButtonInfo[]) Common.cleanArray(buttons, ButtonInfo.class);
        }

        return buttons;
    }

    public EventInfo[] getActions() {
        if (actions == null) {
            actions = Common.toArray();
        } else if (actions.length > 0) {
            actions = (EventInfo[]) Common.cleanArray(actions, EventInfo.class);
        }

        return actions;
    }

    /**
     * Unlike getButtons, only a null array is replaced; a non-empty array is returned as parsed.
     * getSearchTips follows the same rule.
     */
    public Item[] getItems() {
        if (items == null) {
            items = Common.toArray();
        }

        return items;
    }

    /**
     * Goes through getActions so the array is normalised first, then returns the Action of the
     * first event named EVENT_NAME_OK, or null.
     */
    public Action findOkAction() {
        for (EventInfo eventInfo : getActions()) {
            if (EventInfo.EVENT_NAME_OK.equals(eventInfo.getEventName())) {
                return eventInfo.getAction();
            }
        }
        return null;
    }

    public String[] getSearchTips() {
        if (search_tips == null) {
            search_tips = Common.toArray();
        }
        return search_tips;
    }

    public String getWsAddress() {
        return duplex_server == null ? "" : duplex_server;
    }

    /**
     * Remaining lifetime in ms, or -1 when expire is null or 0, floored at 0 once passed. Example:
     * expire 30, constructed at elapsed 1000 ms, now 11000 ms gives 1000 + 30000 - 11000 = 20000.
     */
    public long getAvailableLifeTimeMs() { // return ms
        if (expire == null || expire == 0) {
            return -1;
        } else {
            final long leftMs = mReceivedLocalTimeMs + TimeUnit.SECONDS.toMillis(expire) - SystemClock.elapsedRealtime();
            return leftMs > 0 ? leftMs : 0;
        }
    }

    /**
     * Like getAvailableLifeTimeMs but floored at 1 instead of 0 and without the 0 case: expire 10
     * read 12 s after parsing gives -2000, returned as 1.
     */
    public long getUpdateTime() {
        final long updateInMillis = expire * 1000L - (SystemClock.elapsedRealtime() - mReceivedLocalTimeMs);
        return Math.max(updateInMillis, 1);
    }

    /**
     * Rent end is stored in seconds and exposed in ms, with -1 meaning none both ways;
     * setRentEndTime truncates, so 90500 ms is stored as 90 s and read back as 90000.
     */
    public long getRentEndTime() { // return ms
        return rentEnd == null ? -1 : TimeUnit.SECONDS.toMillis(rentEnd);
    }

    public void setRentEndTime(long rentEndMs) {
        rentEnd = rentEndMs == -1 ? null : TimeUnit.MILLISECONDS.toSeconds(rentEndMs);
    }

    public int getChannelNum() {
        return channelNum;
    }

    public Placeholder getPlaceholder() {
        return placeholder;
    }

    public String getContext() {
        return context;
    }

    /**
     * Delegates to Common.getUniqueId with getId(), so a null id is passed as an empty string.
     */
    public long getUniqueId(Map<String, Long> map, long from) {
        return Common.getUniqueId(getId(), map, from);
    }

    public void setActions(EventInfo[] actions) {
        this.actions = actions;
    }

    public void setItems(Item[] items) {
        this.items = items;
    }

    public void setButtons(ButtonInfo[] buttons) {
        this.buttons = buttons;
    }

    public void setAgeLimit(String ageLimit) {
        this.ageLimit = ageLimit;
    }

    public void setAgeRestriction(String ageRestriction) {
        this.ageRestriction = ageRestriction;
    }

    /**
     * Builds a local settings entry without server data: type SETTINGS, id "settings" and a title
     * from the menu_settings string resource; other fields keep their defaults.
     */
    public static Item createSettingsItem(Context context) {
        final Item item = new Item();
        item.type = Type.SETTINGS;
        item.id = "settings";
        item.title = context.getString(R.string.menu_settings);
        return item;
    }

    /**
     * Returns the first item with active set, or null when none is.
     */
    public static Item findActive(Item[] items) {
        for (Item item : items) {
            if (item.isActive()) {
                return item;
            }
        }
        return null;
    }

    public enum Type {
        @SerializedName("list") LIST,
        @SerializedName("item_tv") ITEM_TV,
        @SerializedName("item_nontv") ITEM_NONTV,
        @SerializedName("item_app") ITEM_APP,
        @SerializedName("search") SEARCH,
        @SerializedName("settings") SETTINGS,
        @SerializedName("second_screen") REMOTE,
        @SerializedName("item_locked") PLACEHOLDER,
        @SerializedName("profile") PROFILE,
        @SerializedName("cart_history") CART_HISTORY,
        @SerializedName("tariffs") TARIFFS
    }

    public enum Subtype {
        @SerializedName("video") VIDEO,
        @SerializedName("serial") SERIAL,
        @SerializedName("program") PROGRAM,
        @SerializedName("channel") CHANNEL,
        @SerializedName("episode") EPISODE,
        @SerializedName("season") SEASON,
        @SerializedName("category") CATEGORY,
        @SerializedName("list") LIST
    }

    public enum ContentType {
        @SerializedName("rubricator") TV_RUBRICATOR
    }

    private static class OrderComparator implements Comparator<Item> {
        @Override
        public int compare(Item lhs, Item rhs) {
            return Long.compare(lhs.getOrderId(), rhs.getOrderId());
        }
    }
}
