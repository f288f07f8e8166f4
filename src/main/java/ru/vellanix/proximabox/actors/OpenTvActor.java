/*
 * Returns to the home activity with a reopen action, passing flags and a bundle holding the id,
 * the context and the TV category depth. The flags are fixed at construction from whether the
 * context string is empty. Any activity other than home behind the context is finished afterwards.
 */
package ru.vellanix.proximabox.actors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import ru.vellanix.proximabox.HomeActivity;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.utility.Utility;

final class OpenTvActor extends Actor {

    /**
     * Sent as the flags extra and never changed after construction.
     */
    private int mFlags = 0;

    OpenTvActor(Parameters params) {
        super(params);
        // The flags jump to TV and focus the content only when params carry a non-empty context.
        // Otherwise they stay 0.
        if (params != null && !TextUtils.isEmpty(params.getContext())) {
            mFlags = HomeActivity.FLAG_REOPEN_JUMP_TO_TV | HomeActivity.FLAG_REOPEN_FOCUS_TO_CONTENT;
        }
    }

    @Override
    public void execute(Context c) {
        final Activity activity = Utility.getActivity(c);
        if (c != null) {
            final Intent intent = new Intent(c, HomeActivity.class);
            intent.setAction("ru.proxima.mobile.REOPEN");
            intent.putExtra("flags", mFlags);
            intent.putExtra("args", buildArgs());
            // A context that is not backed by an activity needs NEW_TASK to start an activity.
            if (activity == null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            c.startActivity(intent);
        }

        // Home itself is not finished, since the reopen intent is addressed to it.
        if (!(activity instanceof HomeActivity) && activity != null) {
            activity.finish();
        }
    }

    private Bundle buildArgs() {
        final Bundle bundle = new Bundle();
        bundle.putString("id", getId());
        bundle.putString("context", getContext());
        // Calls getParameters directly, so the actor needs non-null parameters here, unlike the
        // null-safe getters above.
        bundle.putInt("tv_category_context_deep", getParameters().getContextDeep().getTvCategoryDeep());
        return bundle;
    }

}
