package ru.vellanix.proximabox.network.exceptions;

import ru.vellanix.proximabox.model.Error;
import ru.vellanix.proximabox.model.Item;

/**
 * The server answered 401: the session is not authorized.
 */
public final class AccessDeniedException extends ApiException {

    public AccessDeniedException(Error error, Item item) {
        super(error, item);
    }
}
