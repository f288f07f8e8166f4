/*
 * Declares expand and collapse operations on content, each taking an Action argument.
 */
package ru.vellanix.proximabox.widget.interfaces;

import ru.vellanix.proximabox.utility.function.Action;

public interface ContentContainer {
    void expandContent(Action action);
    void collapseContent(Action action);

}
