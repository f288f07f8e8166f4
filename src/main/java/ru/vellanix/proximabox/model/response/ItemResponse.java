/*
 * Gson wrapper for item listings. It exposes the parsed Item through both getItem and the Response
 * method getData, and derives the status by passing the err object to Error.getStatus.
 */
package ru.vellanix.proximabox.model.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.ToString;
import ru.vellanix.proximabox.model.Item;

@EqualsAndHashCode
@ToString
public final class ItemResponse implements Serializable, Response<Item> {
    /**
     * The explicit name is required because the underscore naming policy would otherwise look for
     * mItem under the key m_item.
     */
    @SerializedName("resp")
    private Item mItem;

    /**
     * Only the err key is read here, so unlike ActionResponse an error key is ignored.
     */
    @SerializedName("err")
    private ru.vellanix.proximabox.model.Error mError;

    public Item getItem() {
        return mItem;
    }

    @Override
    public Item getData() {
        return getItem();
    }

    @Override
    public int getStatus() {
        return ru.vellanix.proximabox.model.Error.getStatus(mError);
    }

    @Override
    public ru.vellanix.proximabox.model.Error getError() {
        return mError;
    }
}
