/*
 * An immutable snapshot of tariff progress: one of the STATE_ constants plus an optional error.
 * Lombok adds getters, equals, hashCode and a builder whose toBuilder copies a snapshot so it can
 * be changed.
 */
package ru.vellanix.proximabox.screens.tariff;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@AllArgsConstructor(access = AccessLevel.PACKAGE)
@Data
@Builder(toBuilder = true)
final class StateNotification {

    static final int STATE_IDLE = 0;
    static final int STATE_IN_PROGRESS = 1;
    static final int STATE_SUCCESS_ACTIVATION = 2;
    static final int STATE_SUCCESS_DISACTIVATION = 3;
    static final int STATE_ERROR = 4;

    private final int state;
    private final Throwable error;
}
