/*
 * Fixes the bridge to a String value with a Bundle payload.
 */
package ru.vellanix.proximabox.model.mvvm;

import android.os.Bundle;

public class ActorStatusModelViewBridge extends ModelViewBridge<String, Bundle> {
}
