/*
 * Builds the extras bundle describing a view's position and size, padded by the given offsets, for
 * the receiving side to read back through TransitionData.
 */
package ru.vellanix.proximabox.utility.faketransition.core;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class TransitionBundleFactory {

    private static final String TAG = "Transition";

    public static Bundle createTransitionBundle(Context context, View view, int horizontalOffset,
                                                int verticalOffset) {
        return new TransitionData(context, view, horizontalOffset, verticalOffset).getBundle();
    }
}
