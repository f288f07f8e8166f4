/*
 * Turns server responses into either null for success or an exception. A missing response gives
 * EmptyResponseException, and any other failure gives an ApiException type carrying the server
 * error. The ItemResponse overload also requires an item and singles out access denial, which
 * GetDataRequest relies on to re-authorize. The generic overload does neither.
 */
package ru.vellanix.proximabox.network.requests;

import ru.vellanix.proximabox.model.response.ItemResponse;
import ru.vellanix.proximabox.model.response.Response;
import ru.vellanix.proximabox.network.exceptions.AccessDeniedException;
import ru.vellanix.proximabox.network.exceptions.ApiException;
import ru.vellanix.proximabox.network.exceptions.EmptyResponseException;

final class RequestUtility {

    private RequestUtility() {
        throw new UnsupportedOperationException(
                "This is a utility class and cannot be instantiated");
    }

    public static Exception getExceptionIfExist(ItemResponse response) {
        if (response == null) {
            return new EmptyResponseException();
        }

        final int status = ru.vellanix.proximabox.model.Error.getStatus(response.getError());
        if (status == ru.vellanix.proximabox.model.Error.CODE_DEFAULT
                || status == ru.vellanix.proximabox.model.Error.CODE_HTTP_OK) {
            // A success status with no item still counts as a failure and yields
            // EmptyResponseException.
            return (response.getItem() != null ? null : new EmptyResponseException());
        }

        switch(status) {
            case ru.vellanix.proximabox.model.Error.CODE_HTTP_ACCESS_DENIED:
                return new AccessDeniedException(response.getError(), response.getItem());
            default:
                return new ApiException(response.getError(), response.getItem());
        }
    }

    public static <T> Exception getExceptionIfExist(Response<T> response) {
        if (response == null) {
            return new EmptyResponseException();
        }

        // A missing error object gives status 0. A success status returns null without looking at
        // the data. An access-denied code here becomes a plain ApiException, not
        // AccessDeniedException.
        final int status = response.getError() == null ? 0 : response.getError().getCode();
        if (status == ru.vellanix.proximabox.model.Error.CODE_DEFAULT
                || status == ru.vellanix.proximabox.model.Error.CODE_HTTP_OK) {
            return null;
        }

        return new ApiException(response.getError(), null);
    }
}
