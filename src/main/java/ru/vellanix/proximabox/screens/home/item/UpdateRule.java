/*
 * Source that reports, as a stream of booleans, whether autoupdate is allowed.
 */
package ru.vellanix.proximabox.screens.home.item;

import io.reactivex.Observable;

public interface UpdateRule {
    Observable<Boolean> isAutoupdateAllowed();
}
