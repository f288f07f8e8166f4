/*
 * Describes one purchasable transaction option as an immutable value with JSON-mapped fields.
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.Data;

/**
 * All fields are final, so Lombok generates only getters, equals, hashCode and toString, with no
 * setters.
 */
@Data
public final class TransactionType implements Serializable {

    private final String id;
    private final String title;
    private final boolean active;
    /**
     * The price is kept as text, so no numeric parsing happens here.
     */
    private final String price;

    @SerializedName("time_of_action")
    private final String timeOfAction;

    @SerializedName("button_title")
    private final String buttonTitle;

    public TransactionType(String id, String title, boolean active, String price, String timeOfAction, String buttonTitle) {
        this.id = id;
        this.title = title;
        this.active = active;
        this.price = price;
        this.timeOfAction = timeOfAction;
        this.buttonTitle = buttonTitle;
    }
}
