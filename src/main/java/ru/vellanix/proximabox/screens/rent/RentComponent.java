/*
 * Wires the rent screen together. It takes the billing provider from the app components and builds
 * the model, seeded with the content id and transaction types. It then builds the presenter from
 * the view, model, item factory, placeholder factory, title and description. build() hands the
 * presenter to the view before returning, and the returned component keeps all three parts for
 * callers that need them, as RentActivity does when it takes the model.
 */
package ru.vellanix.proximabox.screens.rent;

import android.content.Context;

import java.util.List;

import ru.vellanix.proximabox.model.TransactionType;
import ru.vellanix.proximabox.providers.appcomponts.Components;
import ru.vellanix.proximabox.providers.billing.BillingProvider;
import ru.vellanix.proximabox.utility.PlaceholderFactory;

final class RentComponent {

    public static RentComponent build(final Context context, final RentContract.View view, final String contentId,
            final List<TransactionType> transactionTypes, final String title, final String description) {
        BillingProvider billingProvider = Components.appComponents(context).billingProvider();
        RentModel model = new RentModel(billingProvider, transactionTypes, contentId);
        DefaultItemFactory itemFactory = new DefaultItemFactory();
        PlaceholderFactory placeholderFactory = new PlaceholderFactory(context);
        RentPresenter presenter = new RentPresenter(view, model, itemFactory, placeholderFactory, title, description);
        // RentActivity relies on this call to have its presenter as soon as build() returns.
        view.setPresenter(presenter);
        return new RentComponent(view, presenter, model);
    }

    private final RentContract.View view;
    private final RentContract.Presenter presenter;
    private final RentContract.Model model;

    private RentComponent(final RentContract.View view, final RentContract.Presenter presenter,
            final RentContract.Model model) {
        this.view = view;
        this.presenter = presenter;
        this.model = model;
    }

    public RentContract.View getView() {
        return view;
    }

    public RentContract.Presenter getPresenter() {
        return presenter;
    }

    public RentContract.Model getModel() {
        return model;
    }
}
