/*
 * Immutable button model; Lombok-generated equals lets containers skip redundant rebinding.
 */
package ru.vellanix.proximabox.screens.description;

import lombok.Data;

@Data
public class ActionButton {

    private final String id;

    private final String title;

}
