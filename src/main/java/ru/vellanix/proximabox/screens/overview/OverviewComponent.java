/*
 * Builds and holds the overview screen's view, presenter and model. build creates the model from
 * the spice manager and launch values, then builds the presenter with a placeholder factory and a
 * DefaultItemFactory. It gives that presenter to the view before returning.
 */
package ru.vellanix.proximabox.screens.overview;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.providers.appcomponts.Components;
import ru.vellanix.proximabox.screens.itemcollection.ItemCollectionContract;
import ru.vellanix.proximabox.utility.PlaceholderFactory;

final class OverviewComponent {

    private final OverviewContract.View view;
    private final OverviewContract.Presenter presenter;
    /**
     * The model is kept so the activity can register it as a lifecycle observer next to the
     * presenter.
     */
    private final ItemCollectionContract.Model model;


    private OverviewComponent(OverviewContract.View view, OverviewContract.Presenter presenter, ItemCollectionContract.Model model) {
        this.view = view;
        this.presenter = presenter;
        this.model = model;
    }

    public OverviewContract.View getView() {
        return view;
    }

    public OverviewContract.Presenter getPresenter() {
        return presenter;
    }

    public ItemCollectionContract.Model getModel() {
        return model;
    }

    public static OverviewComponent build(Context context, OverviewContract.View view, String id, String ctxName, Item currentItem) {
        final SpiceManager spiceManager = Components.appComponents(context).spiceManager();
        final OverviewModel model = new OverviewModel(spiceManager, id, ctxName, currentItem);
        final PlaceholderFactory placeholderFactory = new PlaceholderFactory(context);
        final DefaultItemFactory itemFactory = new DefaultItemFactory();
        final OverviewPresenter presenter = new OverviewPresenter(view, model, placeholderFactory, itemFactory);
        // The view gets its presenter here, as a side effect of build, and the caller relies on it
        // being set once build returns.
        view.setPresenter(presenter);
        return new OverviewComponent(view, presenter, model);
    }
}
