/*
 * Describes a button that comes with an item: its action, its title and a name that is matched
 * against the constants here.
 */
package ru.vellanix.proximabox.model;

import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Builder;
import lombok.Value;

@Value
@Builder(builderClassName = "Builder", toBuilder = true)
public class ButtonInfo implements Serializable {

    public static final String NAME_OPEN = "open";
    public static final String NAME_PARENTAL_CONNTROL = "parental_control";
    public static final String NAME_RENT = "rent";
    public static final String NAME_PLAY = "play";

    Action action;
    String title;
    @SerializedName("buttonName")
    String buttonName;


    /**
     * Null when the button has no action; otherwise the action's name, which is never null.
     */
    @Nullable
    public String getActionName() {
        return action == null ? null : action.getAction();
    }

    @Nullable
    public static ButtonInfo getButtonByName(@Nullable ButtonInfo[] buttons, String buttonName) {
        // A null or empty array gives null.
        if (buttons == null || buttons.length == 0) {
            return null;
        }
        // Returns the first button whose name equals the one given. Nulls count as equal, so a
        // null name matches a button that has no name.
        for (ButtonInfo button : buttons) {
            if (ObjectsCompat.equals(button.buttonName, buttonName)) {
                return button;
            }
        }
        return null;
    }
}
