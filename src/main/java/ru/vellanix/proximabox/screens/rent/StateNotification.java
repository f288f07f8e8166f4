/*
 * Immutable rent-screen state snapshot; Lombok generates getters, equals/hashCode, toString and a
 * builder, with toBuilder for copying with changes.
 */
package ru.vellanix.proximabox.screens.rent;

import java.util.List;

import lombok.Data;
import ru.vellanix.proximabox.model.TransactionType;

@Data
@lombok.Builder(toBuilder = true, builderClassName = "Builder")
final class StateNotification {

    /**
     * Codes read by RentPresenter.buildUiState; any other value makes it throw.
     */
    static final int STATE_LOADING_TRANSACTIONS = 0;
    static final int STATE_IDLE = 1;
    static final int STATE_RENT_IN_PROGRESS = 2;
    static final int STATE_SUCCESS_RENT = 3;
    static final int STATE_ERROR = 4;

    private final int state;
    private final List<TransactionType> transactionTypes;
    private final Throwable error;
}
