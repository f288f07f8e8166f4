package ru.vellanix.proximabox.model;

import java.io.Serializable;

import lombok.Getter;

/**
 * The authorization form: its texts, its fields and the url the filled form is posted to.
 */
@Getter
public final class AuthItem implements Serializable {

    private String url;
    private String title;
    private String desc;
    private AuthField[] fields;
}
