/*
 * An immutable value holding the state of a pin operation: a type code, plus an error for the
 * error type or an actor for the success type. Lombok @Value generates getters, equals and
 * hashCode, and makes the fields private and final. Idle and in-progress are shared instances with
 * both extras null.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.pincode;

import androidx.annotation.Nullable;

import lombok.NonNull;
import lombok.Value;

import ru.vellanix.proximabox.actors.Actor;

@Value
class PinOperationState {

    /**
     * The presenter compares getType() against these four codes to choose what the screen shows.
     */
    public static final int TYPE_IDLE = 0;
    public static final int TYPE_IN_PROGRESS = 1;
    public static final int TYPE_SUCCESS = 2;
    public static final int TYPE_ERROR = 3;

    /**
     * Shared single instances, so these two states carry no extra data.
     */
    private static final PinOperationState IDLE = new PinOperationState(TYPE_IDLE, null, null);
    private static final PinOperationState IN_PROGRESS = new PinOperationState(TYPE_IN_PROGRESS, null, null);

    int type;
    @Nullable Throwable error;
    @Nullable Actor protectedByPinActor;

    /**
     * Public, so any type can be paired with any extras. The factories below build only consistent
     * pairs.
     */
    public PinOperationState(int type, @Nullable Throwable error, @Nullable Actor protectedByPinActor) {
        this.type = type;
        this.error = error;
        this.protectedByPinActor = protectedByPinActor;
    }

    public static PinOperationState idle() {
        return IDLE;
    }

    public static PinOperationState inProgress() {
        return IN_PROGRESS;
    }

    public static PinOperationState error(@NonNull Throwable error) {
        return new PinOperationState(TYPE_ERROR, error, null);
    }

    /**
     * The actor is carried with the state, and the presenter runs it on success.
     */
    public static PinOperationState success(@NonNull Actor protectedByPinActor) {
        return new PinOperationState(TYPE_SUCCESS, null, protectedByPinActor);
    }
}
