/*
 * Declares a single close operation for contexts that can be shut.
 */
package ru.vellanix.proximabox.activityextentions;

public interface ClosableContext {

    void close();
}
