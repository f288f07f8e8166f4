/*
 * Immutable snapshot of the selector state: title and limits on success, an error on failure, or
 * all null in EMPTY, which the presenter reads as loading.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.agelimitselector;

import java.util.List;

import lombok.Value;
import ru.vellanix.proximabox.model.AgeLimit;

@Value
class AgeLimitsData {

    static final AgeLimitsData EMPTY = new AgeLimitsData(null, null, null);

    String limitsTitle;
    List<AgeLimit> ageLimits;
    Throwable error;

    public AgeLimitsData(String limitsTitle, List<AgeLimit> ageLimits, Throwable error) {
        this.limitsTitle = limitsTitle;
        this.ageLimits = ageLimits;
        this.error = error;
    }
}
