/*
 * Describes server requests for items as immutable values and builds them from fixed templates.
 * Each request holds an id, a context, and comma-separated lists of fields, actions and buttons
 * for the object itself and for its child items, plus an order and a left/right item range.
 * Templates are built once in static fields with the nested Builder. The public createAlias
 * methods copy a template with toBuilder, override the id and context, and build a new request.
 * Templates that take no arguments are returned as shared instances; this is possible because
 * every field is final and the builder never hands out a mutable reference.
 */
package ru.vellanix.proximabox.network;

import android.text.TextUtils;

import java.util.Collection;
import java.util.List;

public final class ItemRequest {

    /**
     * Identifiers for fixed request targets. The menu, channel-list, channel-category, search and
     * rental templates set one of these themselves, so their factories need no id argument.
     */
    public static final String ID_OVERLOOKED = "overlooked";
    public static final String ID_TV = "tv";
    public static final String ID_FAVORITES = "favorites";
    public static final String ID_RENT = "rent";
    public static final String ID_TV_CATEGORY = "tv_category";
    public static final String ID_SEARCH = "search";
    public static final String ID_INDEX = "index";

    /**
     * Template for the root menu: id is always ID_INDEX, the object returns only its "items", and
     * each item returns "subtype,title,type" as one comma-joined string.
     */
    private static final ItemRequest REQUEST_ALIAS_MENU = ItemRequest.builder()
            .id(ID_INDEX)
            .fields("items")
            .itemFields(join(new String[]{
                    "subtype",
                    "title",
                    "type"
            }))
            .build();

    /**
     * Template for a home list; it has no id, so createAliasHomeList must supply one or the
     * request goes out with a null id.
     */
    private static final ItemRequest REQUEST_ALIAS_HOME_LIST = ItemRequest.builder()
            .fields(join(new String[]{
                    "items",
                    "subtype",
                    "type"}))
            .itemFields(join(new String[]{
                    "subtitle",
                    "subtype",
                    "title",
                    "type"
            }))
            .build();

    /**
     * Template for a horizontal short list. The object itself returns "short_items" rather than
     * "items", with start and finish times per item; "open" and "ok" are single names, so they are
     * passed as they are instead of through join.
     */
    private static final ItemRequest REQUEST_ALIAS_SHORT_LIST = ItemRequest.builder()
            .fields(join(new String[]{
                    "subtype",
                    "subtitle",
                    "title",
                    "type",
                    "short_items"
            }))
            .itemFields(join(new String[]{
                    "image",
                    "finish",
                    "start",
                    "subtitle",
                    "subtype",
                    "title",
                    "type"
            }))
            .buttons("open")
            .actions("ok")
            .build();

    /**
     * Template for a single entry of a short list; it has only object fields and no item fields,
     * actions or buttons.
     */
    private static final ItemRequest REQUEST_ALIAS_SHORT_LIST_ITEM = ItemRequest.builder()
            .fields(join(new String[]{
                    "image",
                    "subtype",
                    "subtitle",
                    "finish",
                    "start",
                    "title",
                    "type"
            }))
            .build();

    /**
     * Template for a paged list: it asks for "items_count" and each item's "item_index" next to
     * the items, with "back" on the list and "ok" on each item.
     */
    private static final ItemRequest REQUEST_ALIAS_LIST = ItemRequest.builder()
            .fields(join(new String[]{
                    "items",
                    "items_count",
                    "title"
            }))
            .itemFields(join(new String[]{
                    "image",
                    "item_index",
                    "subtype",
                    "title"
            }))
            .actions("back")
            .itemActions("ok")
            .build();

    /**
     * Template for the channel list, fixed to ID_TV. The join keeps duplicate names as they are,
     * so the item field string is exactly the nine names in this order, separated by commas.
     */
    private static final ItemRequest REQUEST_ALIAS_CHANNEL_LIST = ItemRequest.builder()
            .id(ID_TV)
            .fields("items")
            .itemFields(join(new String[]{
                    "finish",
                    "logo",
                    "start",
                    "finish",
                    "subtype",
                    "subtitle",
                    "title",
                    "type",
                    "button_num"
            }))
            .itemButtons("play")
            .itemActions("ok")
            .build();

    /**
     * Template for channel categories, fixed to ID_TV_CATEGORY; items carry only
     * "subtype,title,type" and react to "ok".
     */
    private static final ItemRequest REQUEST_ALIAS_CHANNEL_CATEGORIES_LIST = ItemRequest.builder()
            .id(ID_TV_CATEGORY)
            .fields("items")
            .itemFields(join(new String[]{
                    "subtype",
                    "title",
                    "type"
            }))
            .itemActions("ok")
            .build();

    /**
     * Template for a menu list; each item gets two actions, joined to "ok,open_item_description",
     * plus an "open" button.
     */
    private static final ItemRequest REQUEST_ALIAS_MENU_LIST = ItemRequest.builder()
            .fields("items")
            .itemFields(join(new String[]{
                    "image",
                    "logo",
                    "start",
                    "finish",
                    "subtype",
                    "title",
                    "type"}))
            .actions("back")
            .itemActions(join(new String[]{"ok", "open_item_description"}))
            .itemButtons("open")
            .build();

    /**
     * Template for an item shown in the player: only object fields, no item fields. The seven
     * actions are joined in order to "ok,end,next,prev,down,up,back", and the only button is
     * "play".
     */
    private static final ItemRequest REQUEST_ALIAS_ITEM_IN_PLAYER = ItemRequest.builder()
            .fields(join(new String[]{
                    "finish",
                    "start",
                    "subtype",
                    "subtitle",
                    "title",
                    "type",
                    "channel_button_num",
                    "channel_id",
                    "channel_title",
                    "logo",
                    "year",
                    "genre",
                    "country"
            }))
            .actions(join(new String[]{"ok", "end", "next", "prev", "down", "up", "back"}))
            .buttons("play")
            .build();

    /**
     * Template for the item detail card; join is called here with four separate arguments instead
     * of an array, which gives "play,rent,fav,play_trailer".
     */
    private static final ItemRequest REQUEST_ALIAS_ITEM = ItemRequest.builder()
            .fields(join(new String[]{
                    "category",
                    "finish",
                    "image",
                    "logo",
                    "start",
                    "subtype",
                    "title",
                    "channel_title",
                    "channel_button_num",
                    "type",
                    "year",
                    "duration",
                    "country",
                    "desc",
                    "genre",
                    "age_restriction",
            }))
            .actions("back")
            .buttons(join("play", "rent", "fav", "play_trailer"))
            .build();

    /**
     * Template for search, fixed to ID_SEARCH; createAliasSearch changes only the context, so the
     * id stays "search".
     */
    private static final ItemRequest REQUEST_ALIAS_SEARCH = ItemRequest.builder()
            .id(ID_SEARCH)
            .fields(join(new String[]{
                    "title",
                    "type",
                    "items",
                    "subtype"
            }))
            .itemFields(join(new String[]{
                    "title"
            }))
            .itemActions("ok")
            .build();

    /**
     * Template for the profile screen: the object returns only its items, and each item returns
     * the five listed fields and reacts to "ok".
     */
    private static final ItemRequest REQUEST_ALIAS_PROFILE = ItemRequest.builder()
            .fields(join(new String[]{
                    "items",
            }))
            .itemFields(join(new String[]{
                    "title",
                    "image",
                    "subtitle",
                    "subtype",
                    "type",
            }))
            .itemActions("ok")
            .build();

    /**
     * Template for the tariff list, with a title and subtitle on the list itself, "back" on the
     * list and "ok" on each item.
     */
    private static final ItemRequest REQUEST_ALIAS_TARIFFS_LIST = ItemRequest.builder()
            .fields(join(new String[]{
                    "items",
                    "subtitle",
                    "title",
            }))
            .itemFields(join(new String[]{
                    "title",
                    "image",
                    "type",
                    "subtitle",
                    "subtype",
            }))
            .itemActions("ok")
            .actions("back")
            .build();

    /**
     * Template for rented items, fixed to ID_RENT. It asks only for each item's "rent_end" and
     * sets both itemLeft and itemRight to Integer.MAX_VALUE, the largest int value.
     */
    private static final ItemRequest REQUEST_ALIAS_RENTAL_ITEMS = ItemRequest.builder()
            .id(ID_RENT)
            .fields(join("items"))
            .itemFields("rent_end")
            .itemLeft(Integer.MAX_VALUE)
            .itemRight(Integer.MAX_VALUE)
            .build();

    /**
     * Template for parental control. The field list is the literal string "none", not null, so a
     * "fields" value is still present in the request.
     */
    private static final ItemRequest REQUEST_ALIAS_PARENTAL_CONTROL = ItemRequest.builder()
            .fields("none")
            .buttons("parental_control")
            .build();

    /**
     * Template for the PIN code prompt; it has no buttons of its own because createAliasPinCode
     * adds them for each call.
     */
    private static final ItemRequest REQUEST_ALIAS_PIN_CODE = ItemRequest.builder()
            .fields(join(new String[]{
                    "title",
                    "subtitle",
                    "age_limit"}))
            .build();

    /**
     * Request target; may be null when a template has no id and the caller passes none.
     */
    private final String mId;
    /**
     * Caller-supplied context string; null in every template and filled in only by the factory
     * methods.
     */
    private final String mContext;
    /**
     * Comma-separated names of fields wanted on the object itself, or null when nothing was set.
     */
    private final String mFields;
    /**
     * Comma-separated names of fields wanted on each child item.
     */
    private final String mItemFields;
    private final String mActions;
    private final String mItemActions;
    private final String mButtons;
    private final String mItemButtons;
    /**
     * Item ordering value; no template sets it, so it is null unless a caller sets it through a
     * Builder.
     */
    private final Long mItemOrder;
    /**
     * Range bounds on child items; null unless set, so a request can leave them out entirely.
     */
    private final Integer mItemLeft;
    private final Integer mItemRight;

    /**
     * Package-private: outside code creates requests only through builder(), toBuilder() or the
     * createAlias factories.
     */
    ItemRequest(String mId, String mContext, String mFields, String mItemFields, String mActions,
                String mItemActions, String mButtons, String mItemButtons, Long mItemOrder,
                Integer mItemLeft, Integer mItemRight) {
        this.mId = mId;
        this.mContext = mContext;
        this.mFields = mFields;
        this.mItemFields = mItemFields;
        this.mActions = mActions;
        this.mItemActions = mItemActions;
        this.mButtons = mButtons;
        this.mItemButtons = mItemButtons;
        this.mItemOrder = mItemOrder;
        this.mItemLeft = mItemLeft;
        this.mItemRight = mItemRight;
    }

    /**
     * Starts an empty Builder in which every field is null.
     */
    public static Builder builder() {
        return new Builder();
    }

    public String getId() {
        return mId;
    }

    public String getContext() {
        return mContext;
    }

    public String getFields() {
        return mFields;
    }

    public String getItemFields() {
        return mItemFields;
    }

    public String getActions() {
        return mActions;
    }

    public String getItemActions() {
        return mItemActions;
    }

    public String getButtons() {
        return mButtons;
    }

    public String getItemButtons() {
        return mItemButtons;
    }

    public Long getItemOrder() {
        return mItemOrder;
    }

    public Integer getItemLeft() {
        return mItemLeft;
    }

    public Integer getItemRight() {
        return mItemRight;
    }

    /**
     * Copies all eleven fields into a new Builder, so build() with no changes gives a request
     * equal to this one. The factories rely on this to change only id or context and keep the rest
     * of the template.
     */
    public Builder toBuilder() {
        return new Builder()
                .id(mId)
                .context(mContext)
                .fields(mFields)
                .itemFields(mItemFields)
                .actions(mActions)
                .itemActions(mItemActions)
                .buttons(mButtons)
                .itemButtons(mItemButtons)
                .itemOrder(mItemOrder)
                .itemLeft(mItemLeft)
                .itemRight(mItemRight);
    }

    /**
     * Value equality over all eleven fields, in the same order that hashCode uses, so equal
     * requests always have equal hashes.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ItemRequest)) {
            return false;
        }
        ItemRequest other = (ItemRequest) o;
        String id = getId();
        String otherId = other.getId();
        // Null-safe comparison: two nulls count as equal, and a null against a non-null value
        // counts as different. Each block below repeats this for the next field.
        if (id == null ? otherId != null : !id.equals(otherId)) {
            return false;
        }
        String context = getContext();
        String otherContext = other.getContext();
        if (context == null ? otherContext != null : !context.equals(otherContext)) {
            return false;
        }
        String fields = getFields();
        String otherFields = other.getFields();
        if (fields == null ? otherFields != null : !fields.equals(otherFields)) {
            return false;
        }
        String itemFields = getItemFields();
        String otherItemFields = other.getItemFields();
        if (itemFields == null ? otherItemFields != null : !itemFields.equals(otherItemFields)) {
            return false;
        }
        String actions = getActions();
        String otherActions = other.getActions();
        if (actions == null ? otherActions != null : !actions.equals(otherActions)) {
            return false;
        }
        String itemActions = getItemActions();
        String otherItemActions = other.getItemActions();
        if (itemActions == null ? otherItemActions != null : !itemActions.equals(otherItemActions)) {
            return false;
        }
        String buttons = getButtons();
        String otherButtons = other.getButtons();
        if (buttons == null ? otherButtons != null : !buttons.equals(otherButtons)) {
            return false;
        }
        String itemButtons = getItemButtons();
        String otherItemButtons = other.getItemButtons();
        if (itemButtons == null ? otherItemButtons != null : !itemButtons.equals(otherItemButtons)) {
            return false;
        }
        Long itemOrder = getItemOrder();
        Long otherItemOrder = other.getItemOrder();
        if (itemOrder == null ? otherItemOrder != null : !itemOrder.equals(otherItemOrder)) {
            return false;
        }
        Integer itemLeft = getItemLeft();
        Integer otherItemLeft = other.getItemLeft();
        if (itemLeft == null ? otherItemLeft != null : !itemLeft.equals(otherItemLeft)) {
            return false;
        }
        Integer itemRight = getItemRight();
        Integer otherItemRight = other.getItemRight();
        if (itemRight == null ? otherItemRight != null : !itemRight.equals(otherItemRight)) {
            return false;
        }
        return true;
    }

    /**
     * Combines the fields with the multiplier 59 and uses 43 for a null field. With every field
     * null, the first step gives 1*59+43 = 102, and the next gives 102*59+43 = 6061.
     */
    @Override
    public int hashCode() {
        final int prime = 59;
        int result = 1;
        result = result * prime + (mId == null ? 43 : mId.hashCode());
        result = result * prime + (mContext == null ? 43 : mContext.hashCode());
        result = result * prime + (mFields == null ? 43 : mFields.hashCode());
        result = result * prime + (mItemFields == null ? 43 : mItemFields.hashCode());
        result = result * prime + (mActions == null ? 43 : mActions.hashCode());
        result = result * prime + (mItemActions == null ? 43 : mItemActions.hashCode());
        result = result * prime + (mButtons == null ? 43 : mButtons.hashCode());
        result = result * prime + (mItemButtons == null ? 43 : mItemButtons.hashCode());
        result = result * prime + (mItemOrder == null ? 43 : mItemOrder.hashCode());
        result = result * prime + (mItemLeft == null ? 43 : mItemLeft.hashCode());
        result = result * prime + (mItemRight == null ? 43 : mItemRight.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Lists every field, printing nulls as "null"; meant for logs, not for building the
        // request.
        return "ItemRequest(mId=" + getId() + ", mContext=" + getContext() + ", mFields=" + getFields()
                + ", mItemFields=" + getItemFields() + ", mActions=" + getActions() + ", mItemActions="
                + getItemActions() + ", mButtons=" + getButtons() + ", mItemButtons=" + getItemButtons()
                + ", mItemOrder=" + getItemOrder() + ", mItemLeft=" + getItemLeft() + ", mItemRight="
                + getItemRight() + ")";
    }

    /**
     * A null or empty context returns the shared menu template itself; otherwise a copy with the
     * context set is built, and its id stays ID_INDEX.
     */
    public static ItemRequest createAliasMenu(String context) {
        if (TextUtils.isEmpty(context)) {
            return REQUEST_ALIAS_MENU;
        }
        return REQUEST_ALIAS_MENU.toBuilder()
                .context(context)
                .build();
    }

    /**
     * Copies the template and overwrites id and context, both of which may be null; the field
     * lists stay as they are in the template.
     */
    public static ItemRequest createAliasHomeList(String id, String context) {
        return REQUEST_ALIAS_HOME_LIST.toBuilder()
                .id(id)
                .context(context)
                .build();
    }

    /**
     * itemLeft and itemRight are passed through as they are, so null leaves the range unset; the
     * template's fields, buttons and actions stay.
     */
    public static ItemRequest createAliasShortList(String id, String context, Integer itemLeft,
                                                   Integer itemRight) {
        return REQUEST_ALIAS_SHORT_LIST.toBuilder()
                .id(id)
                .itemLeft(itemLeft)
                .itemRight(itemRight)
                .context(context)
                .build();
    }

    /**
     * Same copy-and-override pattern, applied to the single short-list entry template.
     */
    public static ItemRequest createAliasShortListItem(String id, String context) {
        return REQUEST_ALIAS_SHORT_LIST_ITEM.toBuilder()
                .id(id)
                .context(context)
                .build();
    }

    public static ItemRequest createAliasList(String id, String context) {
        return REQUEST_ALIAS_LIST.toBuilder()
                .id(id)
                .context(context)
                .build();
    }

    /**
     * Returns the shared channel-list template with no context; callers get the same instance on
     * every call.
     */
    public static ItemRequest createAliasChannelsList() {
        return REQUEST_ALIAS_CHANNEL_LIST;
    }

    public static ItemRequest createAliasMenuList(String id, String context) {
        return REQUEST_ALIAS_MENU_LIST.toBuilder()
                .id(id)
                .context(context)
                .build();
    }

    /**
     * Returns the shared channel-category template itself, with id ID_TV_CATEGORY and no context.
     */
    public static ItemRequest createAliasChannelsCategories() {
        return REQUEST_ALIAS_CHANNEL_CATEGORIES_LIST;
    }

    public static ItemRequest createAliasTariffs(String id, String context) {
        return REQUEST_ALIAS_TARIFFS_LIST.toBuilder()
                .id(id)
                .context(context)
                .build();
    }

    public static ItemRequest createAliasItemInPlayer(String id, String context) {
        return REQUEST_ALIAS_ITEM_IN_PLAYER.toBuilder()
                .id(id)
                .context(context)
                .build();
    }

    public static ItemRequest createAliasItem(String id, String context) {
        return REQUEST_ALIAS_ITEM.toBuilder()
                .id(id)
                .context(context)
                .build();
    }

    /**
     * Only the context changes; the id remains ID_SEARCH from the template.
     */
    public static ItemRequest createAliasSearch(String context) {
        return REQUEST_ALIAS_SEARCH.toBuilder()
                .context(context)
                .build();
    }

    public static ItemRequest createAliasProfile(String id, String context) {
        return REQUEST_ALIAS_PROFILE.toBuilder()
                .id(id)
                .context(context)
                .build();
    }

    /**
     * Returns the shared rental template with its maximum left and right range and no context.
     */
    public static ItemRequest createAliasRentalItems() {
        return REQUEST_ALIAS_RENTAL_ITEMS;
    }

    /**
     * Copies the parental-control template with the given id and context; fields stays "none".
     */
    public static ItemRequest createAliasParentalControl(String id, String context) {
        return REQUEST_ALIAS_PARENTAL_CONTROL.toBuilder()
                .id(id)
                .context(context)
                .build();
    }

    /**
     * The button list is joined with commas, so ["a","b"] becomes "a,b". A null or empty list
     * gives null, and then the request has no buttons.
     */
    public static ItemRequest createAliasPinCode(String id, String context, List<String> buttons) {
        return REQUEST_ALIAS_PIN_CODE.toBuilder()
                .id(id)
                .context(context)
                .buttons(join(buttons))
                .build();
    }

    /**
     * Joins the arguments with commas and returns null rather than an empty string for a null or
     * zero-length array. A String[] passed as a single argument is used as the array itself, so
     * its elements are joined, not the array object.
     */
    @SafeVarargs
    private static <T> String join(T... vararg) {
        return (vararg == null || vararg.length == 0) ? null : TextUtils.join(",", vararg);
    }

    /**
     * Collection version of join, chosen for List arguments such as the PIN code buttons; a null
     * or empty collection also gives null.
     */
    private static <T> String join(Collection<T> iterable) {
        return (iterable == null || iterable.isEmpty()) ? null : TextUtils.join(",", iterable);
    }

    /**
     * Mutable, unsynchronized builder for ItemRequest; each setter overwrites its field, so when a
     * setter is called twice the later value is kept.
     */
    public static class Builder {
        private String id;
        private String context;
        private String fields;
        private String itemFields;
        private String actions;
        private String itemActions;
        private String buttons;
        private String itemButtons;
        private Long itemOrder;
        private Integer itemLeft;
        private Integer itemRight;

        /**
         * Package-private; outside callers get a Builder through ItemRequest.builder() or
         * toBuilder().
         */
        Builder() {
        }

        public Builder id(String value) {
            this.id = value;
            return this;
        }

        public Builder context(String value) {
            this.context = value;
            return this;
        }

        public Builder fields(String value) {
            this.fields = value;
            return this;
        }

        public Builder itemFields(String value) {
            this.itemFields = value;
            return this;
        }

        public Builder actions(String value) {
            this.actions = value;
            return this;
        }

        public Builder itemActions(String value) {
            this.itemActions = value;
            return this;
        }

        public Builder buttons(String value) {
            this.buttons = value;
            return this;
        }

        public Builder itemButtons(String value) {
            this.itemButtons = value;
            return this;
        }

        public Builder itemOrder(Long value) {
            this.itemOrder = value;
            return this;
        }

        public Builder itemLeft(Integer value) {
            this.itemLeft = value;
            return this;
        }

        public Builder itemRight(Integer value) {
            this.itemRight = value;
            return this;
        }

        /**
         * Passes the current values to the constructor in its parameter order. The builder can
         * keep being used afterwards without affecting the request it already built.
         */
        public ItemRequest build() {
            return new ItemRequest(id, context, fields, itemFields, actions, itemActions, buttons,
                    itemButtons, itemOrder, itemLeft, itemRight);
        }

        @Override
        public String toString() {
            return "ItemRequest.Builder(id=" + id + ", context=" + context + ", fields=" + fields
                    + ", itemFields=" + itemFields + ", actions=" + actions + ", itemActions=" + itemActions
                    + ", buttons=" + buttons + ", itemButtons=" + itemButtons + ", itemOrder=" + itemOrder
                    + ", itemLeft=" + itemLeft + ", itemRight=" + itemRight + ")";
        }
    }
}
