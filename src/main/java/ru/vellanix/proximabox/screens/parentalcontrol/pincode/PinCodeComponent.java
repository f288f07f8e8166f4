/*
 * Creates the pin-code screen's model and presenter, hands the presenter to the view, and keeps
 * all three together. build() needs either a ready item or an item id. With an item, the model
 * starts from it and loads nothing. With only an id, the model loads the item through an alias
 * pin-code request. Shared services come from the app components reached through the context.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.pincode;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;

import java.util.List;

import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.providers.appcomponts.AppComponents;
import ru.vellanix.proximabox.providers.appcomponts.Components;
import ru.vellanix.proximabox.providers.parentalcontrol.ParentalControlProvider;
import ru.vellanix.proximabox.utility.PlaceholderFactory;

/**
 * Instances come only from build(), because the constructor is private.
 */
final class PinCodeComponent {

    private final PinCodeContract.View view;
    private final PinCodeContract.Presenter presenter;
    private final PinCodeContract.Model model;

    private PinCodeComponent(PinCodeContract.View view, PinCodeContract.Presenter presenter, PinCodeContract.Model model) {
        this.view = view;
        this.presenter = presenter;
        this.model = model;
    }

    public PinCodeContract.View getView() {
        return view;
    }

    public PinCodeContract.Presenter getPresenter() {
        return presenter;
    }

    public PinCodeContract.Model getModel() {
        return model;
    }

    /**
     * When both item and itemId are given, item wins and itemId, aliasPinCode and
     * aliasPinCodeParams are ignored. protectedByPinAction may be null.
     */
    public static PinCodeComponent build(Context context, PinCodeContract.View view, String itemId, String aliasPinCode, List<String> aliasPinCodeParams, Item item, Action protectedByPinAction) {
        if (item == null && itemId == null) {
            // Thrown only when both are null. One non-null value is enough.
            throw new IllegalArgumentException("id or item must be not null");
        }
        final AppComponents appComponents = Components.appComponents(context);
        final SpiceManager spiceManager = appComponents.spiceManager();
        final ParentalControlProvider parentalControlProvider = appComponents.parentalControlProvider();

        final PinCodeModel model;
        // Example: item == null with itemId set gives the network-backed model. An item gives the
        // preloaded one.
        if (item == null) {
            model = new PinCodeModel(spiceManager, parentalControlProvider, itemId, aliasPinCode, aliasPinCodeParams, protectedByPinAction);
        } else {
            model = new PinCodeModel(parentalControlProvider, item, protectedByPinAction);
        }
        // Built from the application context, so the factory keeps no reference to the screen's
        // own context.
        final PlaceholderFactory placeholderFactory = new PlaceholderFactory(context.getApplicationContext());
        final ActionButtonsFactory actionButtonsFactory = new ActionButtonsFactory();
        final PinCodePresenter presenter = new PinCodePresenter(view, model, placeholderFactory, actionButtonsFactory);
        // The view gets its presenter before build() returns, so it can forward input as soon as
        // the component exists.
        view.setPresenter(presenter);
        return new PinCodeComponent(view, presenter, model);
    }
}
