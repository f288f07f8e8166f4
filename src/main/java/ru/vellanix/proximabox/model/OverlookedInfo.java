/*
 * Read-only record parsed by Gson, holding an id, a progress value and a long position read from
 * the JSON key "pos".
 */
package ru.vellanix.proximabox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@EqualsAndHashCode
@ToString
public final class OverlookedInfo implements Serializable {
    private String id;
    private int progress;
    @SerializedName("pos") private long position;
}
