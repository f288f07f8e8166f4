/*
 * Describes one field of an authentication form, with its type, value, options, validation rules,
 * error texts and length, and is built through the generated builder.
 */
package ru.vellanix.proximabox.model;

import java.io.Serializable;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public final class AuthField implements Serializable {

    private String title;
    private String name;
    private String type;

    private AuthSelectorOption[] options;
    private boolean checked;
    private String value;
    private String[] validate;
    private String[] error;
    private int length;
}
