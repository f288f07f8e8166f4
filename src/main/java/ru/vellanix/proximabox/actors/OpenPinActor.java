/*
 * Starts the PIN code screen in one of two modes. Built from server parameters, it forwards id,
 * context and buttons. Built with PIN data and a follow-up action, it has no parameters and
 * forwards only those two. The follow-up action is handed to the PIN screen, which is how
 * createPlayActor defers playback until the PIN is entered.
 */
package ru.vellanix.proximabox.actors;

import android.content.Context;

import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.screens.parentalcontrol.pincode.PinCodeActivity;

final class OpenPinActor extends Actor {

    /**
     * Both fields stay null when the parameter constructor is used.
     */
    private final Item mPinData;
    private final Action mPostValidationAction;

    public OpenPinActor(Parameters parameters) {
        super(parameters);
        mPinData = null;
        mPostValidationAction = null;
    }

    public OpenPinActor(Item pinData, Action postValidationAction) {
        super(null);
        mPinData = pinData;
        mPostValidationAction = postValidationAction;
    }

    @Override
    public void execute(Context context) {
        final Parameters parameters = getParameters();
        // Both branches pass the item and the follow-up action, which are null in the
        // parameter-built mode.
        context.startActivity(
                parameters != null
                        ? PinCodeActivity.intentBuilder(context)
                        .id(parameters.getId())
                        .contentContext(parameters.getContext())
                        .buttons(parameters.getButtons())
                        .item(mPinData)
                        .postValidationAction(mPostValidationAction)
                        .build()
                        : PinCodeActivity.intentBuilder(context)
                        .item(mPinData)
                        .postValidationAction(mPostValidationAction)
                        .build()
        );
    }

}
