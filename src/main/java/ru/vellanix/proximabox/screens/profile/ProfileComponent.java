/*
 * Wires the profile screen together. build takes the shared request manager and the parental
 * control provider from the app components. It then creates the model for the given extra id and
 * context, a placeholder factory, the item factory and the presenter, and hands the presenter to
 * the view. The returned holder only exposes the view, presenter and model so the caller can reach
 * them; it has no lifecycle of its own.
 */
package ru.vellanix.proximabox.screens.profile;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;

import ru.vellanix.proximabox.providers.appcomponts.AppComponents;
import ru.vellanix.proximabox.providers.appcomponts.Components;
import ru.vellanix.proximabox.providers.parentalcontrol.ParentalControlProvider;
import ru.vellanix.proximabox.screens.itemcollection.ItemCollectionContract;
import ru.vellanix.proximabox.utility.PlaceholderFactory;

final class ProfileComponent {

    private final ProfileContract.Presenter presenter;
    private final ProfileContract.View view;
    private final ItemCollectionContract.Model model;

    /**
     * The constructor is private so instances come only from build, which has already given the
     * view its presenter.
     */
    private ProfileComponent(final ProfileContract.View view, final ProfileContract.Presenter presenter, final ItemCollectionContract.Model model) {
        this.presenter = presenter;
        this.view = view;
        this.model = model;
    }

    public ProfileContract.View getView() {
        return view;
    }

    public ProfileContract.Presenter getPresenter() {
        return presenter;
    }

    public ItemCollectionContract.Model getModel() {
        return model;
    }

    /**
     * The view receives its presenter only here, through setPresenter, so the fragment calls this
     * in onCreate before any callback that uses the presenter.
     */
    public static ProfileComponent build(final Context context, final ProfileContract.View view, final String extraId, final String extraContext) {
        final AppComponents components = Components.appComponents(context);
        final SpiceManager spiceManager = components.spiceManager();
        final ParentalControlProvider parentalControlProvider = components.parentalControlProvider();

        // Model
        final ProfileModel model = new ProfileModel(spiceManager, extraId, extraContext, parentalControlProvider);

        // PlaceholderFactory
        final PlaceholderFactory placeholderFactory = new PlaceholderFactory(context);

        // ItemFactory
        final ProfileContract.ItemFactory itemFactory = new DefaultItemFactory();

        // Presenter
        final ProfilePresenter presenter = new ProfilePresenter(view, model, placeholderFactory, itemFactory);

        // View
        view.setPresenter(presenter);

        return new ProfileComponent(view, presenter, model);
    }
}
