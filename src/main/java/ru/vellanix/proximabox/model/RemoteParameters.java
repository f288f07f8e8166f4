/*
 * Parameters of a remote message; only getId turns null into "", context may be null, and pos and
 * value read as 0 when absent.
 */
package ru.vellanix.proximabox.model;

import java.io.Serializable;

public final class RemoteParameters implements Serializable {

    private String id;
    private String context;
    private int pos;
    private int value;

    public String getId() {
        return id == null ? "" : id;
    }

    public String getContext() {
        return context;
    }

    public int getPosition() {
        return pos;
    }

    public int getValue() {
        return value;
    }
}
