/*
 * Channel picker screen that loads the alias channel list with last-channel preselection enabled.
 * It closes on the Menu or red key, and a click runs the item's OK action and then finishes.
 */
package ru.vellanix.proximabox.screens.channels;

import android.os.Bundle;
import android.view.KeyEvent;

import com.octo.android.robospice.request.SpiceRequest;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.model.EventInfo;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.network.ItemRequest;
import ru.vellanix.proximabox.network.requests.GetDataRequest;

public final class ChannelSelectorActivity extends AbstractChannelsActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before onStart sends the list request, so the first successful load
        // already triggers last-channel selection.
        setLastChannelSelectionEnabled(true);
        mTitleTextView.setText(R.string.channels_dialog_title);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int keyCode = event.getKeyCode();
        // Only the first down event counts, so holding the key finishes the screen once.
        final boolean actionDown = event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0;

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_PROG_RED:
                if (actionDown) {
                    finish();
                }
                // Both keys are consumed for every action, up events included, so they never reach
                // the default handling.
                return true;
            default:
                break;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected SpiceRequest<Item> onCreateRequest() {
        return new GetDataRequest(ItemRequest.createAliasChannelsList());
    }

    @Override
    protected void onChannelClick(Item item) {
        // Looks up the action bound to the OK event among the item's actions; if there is none,
        // nothing runs, but the screen still finishes.
        final EventInfo eventInfo = EventInfo.getEventForAction(EventInfo.EVENT_NAME_OK,
                item.getActions());
        if (eventInfo != null) {
            ActorFactory.createActor(eventInfo.getAction()).execute(this);
        }
        finish();
    }

}
