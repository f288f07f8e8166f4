/*
 * Builds and holds the TV screen's model, presenter and view. build creates a TvModel on the
 * application's SpiceManager and a TvPresenter over that model with item and placeholder
 * factories. It then hands the presenter to the given view and wraps all three, and the getters
 * only expose them afterwards.
 */
package ru.vellanix.proximabox.screens.tv;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;

import ru.vellanix.proximabox.providers.appcomponts.Components;
import ru.vellanix.proximabox.screens.tv.list.ItemFactory;
import ru.vellanix.proximabox.utility.PlaceholderFactory;

final class TvComponent {

    private final TvContract.View mView;
    private final TvContract.Presenter mPresenter;
    private final TvContract.Model mModel;

    /**
     * Private, so build is the only way to get an instance with all three parts wired.
     */
    private TvComponent(TvContract.View view,
                        TvContract.Presenter presenter,
                        TvContract.Model model) {

        this.mView = view;
        this.mPresenter = presenter;
        this.mModel = model;
    }

    public TvContract.View getView() {
        return mView;
    }

    public TvContract.Presenter getPresenter() {
        return mPresenter;
    }

    public TvContract.Model getModel() {
        return mModel;
    }

    public static TvComponent build(Context context,
                                    TvContract.View view,
                                    String categoryId,
                                    String extraContext,
                                    int contextDeep) {

        // The SpiceManager comes from the app-wide component lookup on the context; the same
        // contextDeep value goes to both the model and the presenter.
        SpiceManager spiceManager = Components.appComponents(context).spiceManager();
        TvModel model = new TvModel(spiceManager, categoryId, extraContext, contextDeep);

        PlaceholderFactory placeholderFactory = new PlaceholderFactory(context);

        ItemFactory itemFactory = new ItemFactory();

        TvPresenter presenter =
                new TvPresenter(view, model, itemFactory, placeholderFactory, contextDeep);

        // Done here rather than by the caller, so TvFragment.onCreate can pass mPresenter to
        // LifecycleHelper straight after build returns.
        view.setPresenter(presenter);

        return new TvComponent(view, presenter, model);
    }
}
