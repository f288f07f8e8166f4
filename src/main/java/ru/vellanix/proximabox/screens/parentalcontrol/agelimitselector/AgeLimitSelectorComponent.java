/*
 * Wires the age-limit selector screen. build gets the parental-control provider from the app
 * components, creates the model, item factory, placeholder factory and presenter, and hands the
 * presenter to the view before returning. The returned component keeps all three parts so the
 * caller can register the model and presenter with the lifecycle.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.agelimitselector;

import android.content.Context;

import androidx.annotation.NonNull;

import ru.vellanix.proximabox.providers.appcomponts.Components;
import ru.vellanix.proximabox.providers.parentalcontrol.ParentalControlProvider;
import ru.vellanix.proximabox.utility.PlaceholderFactory;

final class AgeLimitSelectorComponent {

    private final AgeLimitSelectorContract.View view;
    private final AgeLimitSelectorContract.Presenter presenter;
    private final AgeLimitSelectorContract.Model model;

    private AgeLimitSelectorComponent(AgeLimitSelectorContract.View view,
                                      AgeLimitSelectorContract.Presenter presenter,
                                      AgeLimitSelectorContract.Model model) {
        this.view = view;
        this.presenter = presenter;
        this.model = model;
    }

    public AgeLimitSelectorContract.View getView() {
        return view;
    }

    public AgeLimitSelectorContract.Presenter getPresenter() {
        return presenter;
    }

    public AgeLimitSelectorContract.Model getModel() {
        return model;
    }

    public static AgeLimitSelectorComponent build(@NonNull Context context,
                                                  @NonNull AgeLimitSelectorContract.View view,
                                                  String id,
                                                  String contentContext) {
        final ParentalControlProvider parentalControlProvider =
                Components.appComponents(context).parentalControlProvider();
        // The model receives id and contentContext unchanged, so null extras pass straight through
        // to the provider request.
        final AgeLimitSelectorContract.Model model = new AgeLimitSelectorModel(id, contentContext, parentalControlProvider);
        final PlaceholderFactory placeholderFactory = new PlaceholderFactory(context);
        final AgeLimitSelectorContract.ItemFactory itemFactory = new DefaultItemFactory();
        final AgeLimitSelectorContract.Presenter presenter = new AgeLimitSelectorPresenter(view, model, itemFactory, placeholderFactory);
        // Because the presenter is set here, the activity reads it from its own field right after
        // build returns, before lifecycle registration.
        view.setPresenter(presenter);
        return new AgeLimitSelectorComponent(view, presenter, model);
    }
}
