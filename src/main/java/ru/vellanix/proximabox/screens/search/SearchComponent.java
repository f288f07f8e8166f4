/*
 * Builds the search screen's object graph from a view and a query string and keeps the resulting
 * view, presenter and model together for the caller.
 */
package ru.vellanix.proximabox.screens.search;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;

import ru.vellanix.proximabox.providers.appcomponts.Components;
import ru.vellanix.proximabox.utility.PlaceholderFactory;

final class SearchComponent {

    private final SearchContract.View view;
    private final SearchContract.Presenter presenter;
    private final SearchContract.Model model;

    private SearchComponent(SearchContract.View view, SearchContract.Presenter presenter, SearchContract.Model model) {
        this.view = view;
        this.presenter = presenter;
        this.model = model;
    }

    public SearchContract.View getView() {
        return view;
    }

    public SearchContract.Presenter getPresenter() {
        return presenter;
    }

    public SearchContract.Model getModel() {
        return model;
    }

    /**
     * Creates the model from the app's shared SpiceManager and the query, then a presenter from
     * the view, model, item factory and placeholder factory. The presenter is handed to the view
     * before returning, so the fragment already holds it when build returns.
     */
    public static SearchComponent build(Context context, SearchContract.View view, String query) {
        SpiceManager spiceManager = Components.appComponents(context).spiceManager();
        SearchModel model = new SearchModel(spiceManager, query);
        PlaceholderFactory placeholderFactory = new PlaceholderFactory(context);
        DefaultItemFactory itemFactory = new DefaultItemFactory();
        SearchPresenter presenter = new SearchPresenter(view, model, itemFactory, placeholderFactory);

        view.setPresenter(presenter);

        return new SearchComponent(view, presenter, model);
    }
}
