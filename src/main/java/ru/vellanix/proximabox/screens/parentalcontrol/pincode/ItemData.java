/*
 * Carries either a loaded Item or the Throwable that took its place. Each factory method sets one
 * field and leaves the other null, and Lombok's NonNull makes each one reject a null argument with
 * NullPointerException.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.pincode;

import lombok.NonNull;
import lombok.Value;
import ru.vellanix.proximabox.model.Item;

@Value
@lombok.Builder(toBuilder = true, builderClassName = "Builder")
class ItemData {
    Item item;
    Throwable error;

    static ItemData of(@NonNull Item item) {
        return ItemData.builder().item(item).build();
    }

    static ItemData of(@NonNull Throwable throwable) {
        return ItemData.builder().error(throwable).build();
    }
}
