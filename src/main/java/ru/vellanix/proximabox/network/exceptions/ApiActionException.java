package ru.vellanix.proximabox.network.exceptions;

/**
 * The server refused an operation and sent only a plain message, which is shown as is.
 */
public final class ApiActionException extends Exception {

    public ApiActionException(String message) {
        super(message);
    }
}
