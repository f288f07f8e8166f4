/*
 * Base row with an id and an ItemType; Lombok @Data bases equals and hashCode on both, and
 * @NonNull makes a null id throw.
 */
package ru.vellanix.proximabox.screens.tv.list.entity;

import lombok.Data;
import lombok.Getter;
import lombok.NonNull;

@Data
public abstract class ListItem {

    @Getter(onMethod = @__(@NonNull))
    private final String id;
    @Getter(onMethod = @__(@NonNull))
    private final ItemType type;

    public ListItem(@NonNull String id,
                    ItemType type) {

        this.id = id;
        this.type = type;
    }
}
