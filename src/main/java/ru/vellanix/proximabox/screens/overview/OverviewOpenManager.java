/*
 * Starts OverviewActivity with the list id, context name and rid as extras. When items and a
 * source view are given, it wraps the items in one Item extra and launches through a transition
 * from that view. Otherwise it calls plain startActivity.
 */
package ru.vellanix.proximabox.screens.overview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.screens.home.HomeListView;
import ru.vellanix.proximabox.utility.faketransition.ActivityTransitionLauncher;

public final class OverviewOpenManager {

    public static void openOverview(Context context, Item[] items, String id, String contextName, String rid, View view, boolean isClearTop){
        Intent i = new Intent(context, OverviewActivity.class);
        i.putExtra("id", id);
        i.putExtra("context", contextName);
        i.putExtra("rid", rid);
        if(isClearTop) {
            // Clear-top mode replaces the whole task, so the overview becomes its only activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        if(items != null && items.length > 0 && view != null) {
            Item item = new Item();
            item.setItems(items);
            i.putExtra(OverviewActivity.EXTRA_ITEM, item);
            // This branch casts the context to Activity, so callers that pass items and a view
            // must pass an Activity.
            ActivityTransitionLauncher.with((Activity) context)
                    .from(view)
                    .launch(i, 0, -(int) ((HomeListView.getMaxScaleFactor() - 1.0f) * view.getHeight() / 2.f));
        } else {
            context.startActivity(i);
        }
    }
}
