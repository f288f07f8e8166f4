/*
 * Turns a list of age limits into selector rows, one per limit, in input order. A limit is skipped
 * when its params are missing or carry a null id, so three limits where one has no params give two
 * rows. The row whose id equals the pin reset id is created wide.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.agelimitselector;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.vellanix.proximabox.model.AgeLimit;
import ru.vellanix.proximabox.model.Parameters;

final class DefaultItemFactory implements AgeLimitSelectorContract.ItemFactory {

    /**
     * A row with exactly this id gets isWide set, so ItemViewHolder stretches it across the full
     * flexbox line.
     */
    private static final String PIN_CODE_RESET_ID = "pin_reset";

    @Override
    public List<ListItem> createItems(List<AgeLimit> ageLimits) {
        List<ListItem> items = new ArrayList<>(ageLimits.size());
        for (AgeLimit ageLimit: ageLimits) {
            String id = getId(ageLimit);
            if (id != null) {
                items.add(new ListItem(
                        id,
                        ageLimit.getTitle(),
                        ageLimit.isCurrent(),
                        PIN_CODE_RESET_ID.equals(id))
                );
            }
        }
        return items;
    }

    @Nullable
    @Override
    public String getId(AgeLimit ageLimit) {
        Parameters ageParams = ageLimit.getParams();
        return ageParams == null ? null : ageParams.getId();
    }
}
