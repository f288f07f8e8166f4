/*
 * Fluent builder for the intent that opens PinCodeActivity. Each setter stores one value and
 * returns the builder. build writes only the non-null values as extras, under the activity's keys,
 * so the activity reads null for anything left unset.
 */
package ru.vellanix.proximabox.screens.parentalcontrol.pincode;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.model.Item;

public final class IntentBuilder {

    private String mId;
    private String mContentContext;
    private List<String> mButtons;
    private Item mItem;
    private Action mPostValidationAction;
    private final Context mContext;

    /* package */ IntentBuilder(@NonNull Context context) {
        // Only the application context is kept, so a builder held longer than the calling screen
        // does not keep that screen alive.
        mContext = context.getApplicationContext();
    }


    public IntentBuilder id(@Nullable String id) {
        mId = id;
        return this;
    }

    public IntentBuilder contentContext(@Nullable String contentContext) {
        mContentContext = contentContext;
        return this;
    }

    public IntentBuilder item(@Nullable Item item) {
        mItem = item;
        return this;
    }

    public IntentBuilder buttons(@Nullable List<String> buttons) {
        mButtons = buttons;
        return this;
    }

    public IntentBuilder postValidationAction(@Nullable Action postValidationAction) {
        mPostValidationAction = postValidationAction;
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(mContext, PinCodeActivity.class);
        if (mId != null) {
            intent.putExtra(PinCodeActivity.KEY_ID, mId);
        }

        if (mContentContext != null) {
            intent.putExtra(PinCodeActivity.KEY_CONTENT_CONTEXT, mContentContext);
        }

        if (mButtons != null) {
            // The list is copied into a new ArrayList because putStringArrayListExtra accepts only
            // that type; later changes to the caller's list do not reach the intent.
            intent.putStringArrayListExtra(PinCodeActivity.KEY_BUTTONS, new ArrayList<>(mButtons));
        }

        if (mItem != null) {
            // Read back in PinCodeActivity.onCreate with getSerializableExtra and a cast to Item;
            // the action extra below is read the same way.
            intent.putExtra(PinCodeActivity.KEY_ITEM, mItem);
        }

        if (mPostValidationAction != null) {
            intent.putExtra(PinCodeActivity.KEY_POST_VALIDATION_ACTION, mPostValidationAction);
        }
        return intent;
    }
}
