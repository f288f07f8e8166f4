/*
 * Marks a view as an MVP view that holds a presenter of type T.
 */
package ru.vellanix.proximabox.mvp.view;

import ru.vellanix.proximabox.mvp.presenter.BasePresenter;
import ru.vellanix.proximabox.mvp.presenter.PresenterHolder;

public interface BaseView<T extends BasePresenter> extends PresenterHolder<T> {
}
