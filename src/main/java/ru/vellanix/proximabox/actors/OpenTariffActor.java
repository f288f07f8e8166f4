/*
 * Opens the tariff screen for one transaction type, deriving whether it is active from the button
 * action.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;

import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.screens.tariff.TariffActivity;

public class OpenTariffActor extends Actor {

    private static final String ACTION_TARIFF_ENABLE = "tariff_enable";
    private static final String ACTION_TARIFF_DISABLE = "tariff_disable";

    public OpenTariffActor(Parameters params) {
        super(params);
    }

    @Override
    public void execute(Context context) {
        final Parameters parameters = getParameters();

        // Reads the raw parameters, so they must be non-null.
        final String buttonAction = parameters.getButtonAction();
        final boolean isActive;
        // Example: tariff_enable means the tariff is not active yet, so isActive is false, and
        // tariff_disable means it is active. Any other value, including null, returns without
        // opening anything.
        if (ACTION_TARIFF_ENABLE.equals(buttonAction)) {
            isActive = false;
        } else if (ACTION_TARIFF_DISABLE.equals(buttonAction)) {
            isActive = true;
        } else {
            return;
        }

        context.startActivity(
                TariffActivity.intentBuilder(context)
                        .title(parameters.getTitle())
                        .description(parameters.getText())
                        .buttonTitle(parameters.getButtonTitle())
                        .transactionTypeId(parameters.getId())
                        .transactionIsActive(isActive)
                        .build()
        );
    }

}
