/*
 * Declares one unbind operation for objects that can release their bound content.
 */
package ru.vellanix.proximabox.widget.interfaces;

public interface Bindable {
    void unbind();
}
