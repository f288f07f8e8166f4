/*
 * Converts an array of button descriptions into ActionButton models, one per entry, in the same
 * order.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.pincode;

import java.util.ArrayList;
import java.util.List;

import ru.vellanix.proximabox.model.ButtonInfo;

final class ActionButtonsFactory {

    public List<ActionButton> createActionButtons(ButtonInfo[] buttonInfos) {
        List<ActionButton> buttons = new ArrayList<>(buttonInfos.length);
        for (ButtonInfo buttonInfo: buttonInfos) {
            buttons.add(createButton(buttonInfo));
        }
        return buttons;
    }

    private ActionButton createButton(ButtonInfo buttonInfo) {
        return new ActionButton(getId(buttonInfo), buttonInfo.getTitle());
    }

    /**
     * The button name serves as the id; when it is null the title stands in, so a button with no
     * name and title "Reset" gets id "Reset".
     */
    public String getId(ButtonInfo buttonInfo) {
        String buttonName = buttonInfo.getButtonName();
        return buttonName != null ? buttonName : buttonInfo.getTitle();
    }
}
