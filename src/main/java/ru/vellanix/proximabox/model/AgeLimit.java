/*
 * Describes one age limit choice and turns its action name and parameters into an Action.
 */
package ru.vellanix.proximabox.model;

import lombok.Value;

@Value
public class AgeLimit {

    String title;
    String value;
    boolean current;
    String action;
    Parameters params;

    public Action toAction(){
        return new Action(action, params);
    }
}
