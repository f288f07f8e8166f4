/*
 * Binds a named event, such as a button press, to an Action. Lombok generates equality, toString,
 * a package-private all-arguments constructor and a Builder whose toBuilder copies an instance for
 * edits. getEventForAction looks up an entry by event name within an array.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;
import ru.vellanix.proximabox.utility.Utility;

@EqualsAndHashCode
@ToString
@AllArgsConstructor(access = AccessLevel.PACKAGE)
@lombok.Builder(toBuilder = true, builderClassName = "Builder")
public final class EventInfo implements Serializable {

    public static String EVENT_NAME_OK = "ok";
    public static String EVENT_NAME_UP = "up";
    public static String EVENT_NAME_DOWN = "down";
    public static String EVENT_NAME_PREVIOUS = "prev";
    public static String EVENT_NAME_NEXT = "next";
    public static String EVENT_NAME_BACK = "back";
    public static String EVENT_NAME_END = "end";
    public static String EVENT_NAME_OPEN_DESCRIPTION = "open_item_description";

    @Getter
    private Action action;

    @Getter
    @SerializedName("buttonName")
    private String eventName;

    /**
     * Linear scan returning the first entry whose eventName matches the given name by
     * Utility.equalsObjects; a null array or no match gives null.
     */
    public static EventInfo getEventForAction(String action, EventInfo[] eventInfos) {
        if (eventInfos == null) {
            return null;
        }

        for (EventInfo info : eventInfos) {
            if (Utility.equalsObjects(info.getEventName(), action)) {
                return info;
            }
        }

        return null;
    }
}
