/*
 * Brings the home screen back with a reopen action, carrying an optional item, the context string
 * and a bit mask of reopen flags. It then finishes the calling activity unless that activity is
 * the home screen itself. Callers set the item and add flags before execute; flags only accumulate
 * and are never cleared.
 */
package ru.vellanix.proximabox.actors;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ru.vellanix.proximabox.HomeActivity;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.model.Parameters;
import ru.vellanix.proximabox.utility.Utility;

final class ReopenHomeActivityActor extends Actor {

    private Item mItem;
    /**
     * Bit mask of home screen reopen flags, sent in the flags extra.
     */
    private int mFlags = 0;

    ReopenHomeActivityActor(Parameters params) {
        super(params);
        // A non-empty context in the parameters sets the starting flags to jump to the active entry
        // and focus the content. addFlags can only add bits on top of that.
        if (params != null && !TextUtils.isEmpty(params.getContext())) {
            mFlags = HomeActivity.FLAG_REOPEN_JUMP_TO_ACTIVE | HomeActivity.FLAG_REOPEN_FOCUS_TO_CONTENT;
        }
    }

    void setItem(Item item) { mItem = item; }

    void addFlags(int mask) { mFlags |= mask; }

    @Override
    public void execute(Context context) {
        Activity activity = Utility.getActivity(context);
        if (context != null) {
            Intent i = new Intent(context, HomeActivity.class);
            i.setAction("ru.proxima.mobile.REOPEN");
            i.putExtra("item", mItem);
            i.putExtra("context", getContext());
            i.putExtra("flags", mFlags);
            // A context that is not backed by an activity needs the new-task flag to start an
            // activity.
            if (activity == null)
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
        // A calling home screen is kept open; any other calling activity is closed once the reopen
        // intent is sent.
        if (!(activity instanceof HomeActivity) && activity != null)
            activity.finish();
    }
}
