/*
 * Assembles the tariff list screen. It takes the network and billing services from the app-wide
 * components, builds the model for one parent id and context, and creates the presenter with a
 * placeholder factory and the default item factory. The presenter is handed to the view through
 * setPresenter before build returns. The component keeps all three parts so that the caller can
 * reach the model and the presenter.
 */
package ru.vellanix.proximabox.screens.tariffs;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;

import ru.vellanix.proximabox.providers.appcomponts.AppComponents;
import ru.vellanix.proximabox.providers.appcomponts.Components;
import ru.vellanix.proximabox.providers.billing.BillingProvider;
import ru.vellanix.proximabox.screens.itemcollection.ItemCollectionContract;
import ru.vellanix.proximabox.utility.PlaceholderFactory;

/*package*/ final class TariffsComponent {

    private final TariffsContract.View view;
    private final TariffsContract.Presenter presenter;
    private final ItemCollectionContract.Model model;

    private TariffsComponent(TariffsContract.View view,
                             TariffsContract.Presenter presenter,
                             ItemCollectionContract.Model model) {
        this.view = view;
        this.presenter = presenter;
        this.model = model;
    }

    public TariffsContract.View getView() {
        return view;
    }

    public TariffsContract.Presenter getPresenter() {
        return presenter;
    }

    public ItemCollectionContract.Model getModel() {
        return model;
    }

    public static TariffsComponent build(
            final Context context,
            final TariffsContract.View view,
            final String parentId,
            final String activityContext) {

        // Shared services come from the app-level AppComponents reached through the context.
        AppComponents components = Components.appComponents(context);
        SpiceManager spiceManager = components.spiceManager();
        BillingProvider billingProvider = components.billingProvider();

        ItemCollectionContract.Model model = new TariffsModel(
                spiceManager, billingProvider, parentId, activityContext);
        PlaceholderFactory placeholderFactory = new PlaceholderFactory(context);
        TariffsContract.ItemFactory itemFactory = new DefaultItemFactory();
        // The presenter gets the same model instance that the component returns, so lifecycle
        // calls on that model change what the presenter shows.
        TariffsContract.Presenter presenter = new TariffPresenter(view, model, placeholderFactory,
                itemFactory);

        // Done here so the view already holds its presenter when build returns.
        view.setPresenter(presenter);

        return new TariffsComponent(view, presenter, model);
    }
}
