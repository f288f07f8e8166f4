package ru.vellanix.proximabox.model;

import java.io.Serializable;

import lombok.Getter;

/**
 * One choice of a selector field: the title shown, the value posted, and whether it is chosen.
 */
@Getter
public final class AuthSelectorOption implements Serializable {

    private String title;
    private String value;
    private boolean selected;
}
