package ru.vellanix.proximabox.network.exceptions;

/**
 * The server sent no body, or a successful answer without an item.
 */
public final class EmptyResponseException extends Exception {

    public EmptyResponseException() {
        super("Empty response");
    }
}
