/*
 * Immutable model output: an error means failure, and null items without an error means loading.
 */
package ru.vellanix.proximabox.screens.search;

import androidx.annotation.Nullable;

import java.util.List;

import lombok.Value;
import ru.vellanix.proximabox.model.Item;

@Value
class SearchResult {
    @Nullable private final List<Item> items;
    @Nullable private final Throwable error;
}
