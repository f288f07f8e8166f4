/*
 * Turns an item's ButtonInfo array into display-ready ActionButtons, filtering the play and rent
 * buttons by purchase state and TVOD status. Each kept ButtonInfo goes through createActionButton,
 * which picks a localized title for favorite actions and builds an id from the button's fields.
 */
package ru.vellanix.proximabox.screens.description;

import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.ButtonInfo;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Parameters;

public class ActionButtonFactory {

    private final Resources mResources;

    public ActionButtonFactory(@NonNull Resources resources) {
        mResources = resources;
    }

    /**
     * Keeps the input order. Example: play with checkRent set plus rent, not purchased gives rent
     * only; the same item purchased gives play only.
     */
    public List<ActionButton> createActionButtons(@NonNull Item item, boolean isPurchased) {
        List<ActionButton> actionButtons;
        ButtonInfo[] buttons = item.getButtons();

        if (buttons == null || buttons.length == 0) {
            // Empty immutable list, so callers must not add to it.
            actionButtons = Collections.emptyList();
        }
        else {
            actionButtons = new ArrayList<>(buttons.length);
            // True when there is no play button or its params do not ask for a rent check.
            boolean needShowPlayButton = !isTvod(ButtonInfo.getButtonByName(buttons, "play"));
            // Despite the name, this is true only when the item has no rent button at all.
            boolean needShowRentButton = ButtonInfo.getButtonByName(buttons, "rent") == null;
            // Play is shown when purchased, or when the item is neither TVOD nor rentable
            boolean needShowPlayButtonForPaidItem = isPurchased || (needShowPlayButton && needShowRentButton);

            for (ButtonInfo button : buttons) {
                // Rent is dropped once purchased, since play replaces it.
                boolean ignoreButton = (ObjectsCompat.equals(button.getButtonName(), "play")
                        && !needShowPlayButtonForPaidItem)
                        || (ObjectsCompat.equals(button.getButtonName(), "rent")
                        && isPurchased);

                if (ignoreButton) {
                    continue;
                }

                actionButtons.add(createActionButton(button));
            }
        }

        return actionButtons;
    }

    @NonNull
    public ActionButton createActionButton(@NonNull ButtonInfo buttonInfo) {
        String id = getId(buttonInfo);
        String actionName = buttonInfo.getActionName();
        String title;

        // Favorite toggles use local strings instead of the server title.
        if ("fav_add".equals(actionName)) {
            title = mResources.getString(R.string.favorite_add);
        }
        else if ("fav_del".equals(actionName)) {
            title = mResources.getString(R.string.favorite_remove);
        }
        else {
            title = buttonInfo.getTitle();
        }

        return new ActionButton(id, title);
    }

    /**
     * String concatenation turns null parts into "null", and buttons with identical title, action
     * and name share an id.
     */
    public String getId(@NonNull ButtonInfo buttonInfo) {
        return buttonInfo.getTitle() + buttonInfo.getActionName() + buttonInfo.getButtonName();
    }

    /**
     * Any null along play button, action, params yields false, treating the item as not TVOD.
     */
    private static boolean isTvod(@Nullable ButtonInfo playButtonInfo) {
        Parameters params = null;
        Action action = playButtonInfo == null ? null : playButtonInfo.getAction();
        if (action != null) {
            params = action.getParams();
        }

        return params != null && params.isCheckRent();
    }

}
