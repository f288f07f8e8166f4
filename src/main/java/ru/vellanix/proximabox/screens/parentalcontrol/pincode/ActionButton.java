/*
 * Immutable action button model holding an id and the displayed title.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.pincode;

import lombok.Value;

@Value
public class ActionButton {
    String id;
    String title;

}
