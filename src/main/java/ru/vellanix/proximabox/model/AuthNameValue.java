package ru.vellanix.proximabox.model;

import lombok.Value;

/**
 * One name and value of the authorization form, as it is posted.
 */
@Value
public class AuthNameValue {

    String name;
    String value;
}
