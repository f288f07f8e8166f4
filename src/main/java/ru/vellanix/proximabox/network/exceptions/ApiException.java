package ru.vellanix.proximabox.network.exceptions;

import ru.vellanix.proximabox.model.Error;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Placeholder;

/**
 * The server answered with an error. Carries that error and the placeholder the server sent with
 * the item, if any.
 */
public class ApiException extends Exception {

    private final Error mError;
    private final Placeholder mPlaceholder;

    /**
     * The message is the error's text, e.g. "404 Not Found". A null item leaves the placeholder
     * null.
     */
    public ApiException(Error error, Item item) {
        super(error == null ? null : error.toString());
        mError = error;
        mPlaceholder = item == null ? null : item.getPlaceholder();
    }

    public Error getError() {
        return mError;
    }

    public Placeholder getPlaceholder() {
        return mPlaceholder;
    }
}
