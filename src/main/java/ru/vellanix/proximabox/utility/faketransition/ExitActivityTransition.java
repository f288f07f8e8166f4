package ru.vellanix.proximabox.utility.faketransition;

import ru.vellanix.proximabox.utility.faketransition.core.MoveData;

/**
 * Returned by ActivityTransition.start, built from the move data of the started transition.
 */
public class ExitActivityTransition {

    public ExitActivityTransition(MoveData moveData) {
    }
}
