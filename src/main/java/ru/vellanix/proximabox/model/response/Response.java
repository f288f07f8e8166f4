/*
 * Common read contract for wrapped server replies, giving the payload, a numeric status and the
 * error object.
 */
package ru.vellanix.proximabox.model.response;

public interface Response<T> {
    T getData();
    int getStatus();
    ru.vellanix.proximabox.model.Error getError();
}
