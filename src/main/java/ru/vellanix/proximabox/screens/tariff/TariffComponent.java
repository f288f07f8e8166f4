/*
 * Wires the tariff screen together. It takes the BillingProvider from the application components
 * and builds a TariffModel for the transaction id and active flag. It then builds a
 * TariffPresenter from the view, model, a PlaceholderFactory and the display texts, and gives the
 * presenter to the view. The returned object only holds the three parts.
 */
package ru.vellanix.proximabox.screens.tariff;

import android.content.Context;

import ru.vellanix.proximabox.providers.appcomponts.Components;
import ru.vellanix.proximabox.providers.billing.BillingProvider;
import ru.vellanix.proximabox.utility.PlaceholderFactory;

final class TariffComponent {

    private final TariffContract.View view;
    private final TariffContract.Presenter presenter;
    private final TariffContract.Model model;

    private TariffComponent(TariffContract.View view,
            TariffContract.Presenter presenter,
            TariffContract.Model model) {
        super();
        this.view = view;
        this.presenter = presenter;
        this.model = model;
    }

    public TariffContract.View getView() {
        return view;
    }

    public TariffContract.Presenter getPresenter() {
        return presenter;
    }

    public TariffContract.Model getModel() {
        return model;
    }

    public static TariffComponent build(Context context,
            TariffContract.View view,
            String id,
            String title,
            String description,
            String buttonTitle,
            boolean isActive) {
        final BillingProvider billingProvider = Components.appComponents(context).billingProvider();
        // The model gets the id and flag, so the choice between purchase and cancellation is fixed
        // here.
        final TariffModel model = new TariffModel(billingProvider, id, isActive);
        final PlaceholderFactory placeholderFactory = new PlaceholderFactory(context);
        final TariffPresenter presenter = new TariffPresenter(view, model, placeholderFactory, title,
                description, buttonTitle);
        // This is how TariffActivity gets its presenter. It has to happen inside build, before the
        // activity registers the presenter for lifecycle events.
        view.setPresenter(presenter);
        return new TariffComponent(
                view,
                presenter,
                model);
    }
}
