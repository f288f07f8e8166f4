/*
 * Lets a component store and expose its presenter, limited to subtypes of BasePresenter.
 */
package ru.vellanix.proximabox.mvp.presenter;

public interface PresenterHolder<T extends BasePresenter> {
    T getPresenter();
    void setPresenter(T presenter);
}
