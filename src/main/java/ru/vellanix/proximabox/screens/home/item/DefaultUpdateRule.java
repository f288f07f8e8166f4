/*
 * An UpdateRule that always permits automatic updates, emitting true once.
 */
package ru.vellanix.proximabox.screens.home.item;

import io.reactivex.Observable;

final class DefaultUpdateRule implements UpdateRule {

    @Override
    public Observable<Boolean> isAutoupdateAllowed() {
        return Observable.just(true);
    }
}
