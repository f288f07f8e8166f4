/*
 * Assembles the description screen's view, presenter and model for one content alias. build takes
 * the shared spice manager and billing provider from the application's components, builds a model
 * for the alias and its parent alias, creates a presenter with its helper factories, and gives
 * that presenter to the view before returning. The component only holds the three parts for later
 * access.
 */
package ru.vellanix.proximabox.screens.description;

import android.content.Context;
import android.content.res.Resources;

import com.octo.android.robospice.SpiceManager;

import ru.vellanix.proximabox.providers.appcomponts.AppComponents;
import ru.vellanix.proximabox.providers.appcomponts.Components;
import ru.vellanix.proximabox.providers.billing.BillingProvider;
import ru.vellanix.proximabox.screens.overview.DefaultItemFactory;
import ru.vellanix.proximabox.screens.player.OsdHelper;
import ru.vellanix.proximabox.utility.PlaceholderFactory;

final class DescriptionComponent {

    private final DescriptionContract.View view;
    private final DescriptionContract.Presenter presenter;
    private final DescriptionContract.Model model;

    /**
     * Private, so build is the only way to obtain an instance.
     */
    private DescriptionComponent(DescriptionContract.View view, DescriptionContract.Presenter presenter, DescriptionContract.Model model) {
        this.view = view;
        this.presenter = presenter;
        this.model = model;
    }

    /**
     * The view is returned unchanged as passed to build.
     */
    @SuppressWarnings("unused")
    public DescriptionContract.View getView() {
        return view;
    }

    public DescriptionContract.Presenter getPresenter() {
        return presenter;
    }

    public DescriptionContract.Model getModel() {
        return model;
    }

    /**
     * Calls view.setPresenter before returning, so the view already has its presenter when build
     * returns. Each call creates a new model and presenter, so calling it twice gives the view a
     * second presenter.
     */
    public static DescriptionComponent build(Context context, DescriptionContract.View view, String alias, String aliasOfParent) {

        AppComponents appComponents = Components.appComponents(context);

        SpiceManager spiceManager = appComponents.spiceManager();
        BillingProvider billingProvider = appComponents.billingProvider();

        // The alias and parent alias go only to the model, which uses them for its item and
        // child-list requests.
        DescriptionModel model = new DescriptionModel(spiceManager, billingProvider, alias, aliasOfParent);
        PlaceholderFactory placeholderFactory = new PlaceholderFactory(context);
        DefaultItemFactory itemFactory = new DefaultItemFactory();
        Resources res = context.getResources();
        // The action-button and on-screen-display helpers both read strings and sizes from the
        // same Resources.
        ActionButtonFactory actionButtonFactory = new ActionButtonFactory(res);
        OsdHelper osdHelper = new OsdHelper(res);

        DescriptionPresenter presenter = new DescriptionPresenter(view, model, placeholderFactory, itemFactory, actionButtonFactory, osdHelper);
        view.setPresenter(presenter);

        return new DescriptionComponent(view, presenter, model);
    }
}
