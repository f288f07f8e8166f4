/*
 * Handles remote-control keys shared by activities, plus a full-screen dialog for typing a channel
 * number. dispatchKeyEvent maps digits to InternalDialog, menu or red to ChannelSelectorActivity,
 * blue to SearchActivity and INFO to AboutDialogFragment. In the dialog, the NumbersView reports a
 * finished digit sequence, which becomes a GetActionRequest run by the SpiceManager. The listener
 * closes the dialog and runs the Actor that ActorFactory builds on the owner activity, or shows a
 * toast. mReference holds the request in flight so that new input and onStop can cancel it.
 */
package ru.vellanix.proximabox.activityextentions;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.actors.Actor;
import ru.vellanix.proximabox.actors.ActorFactory;
import ru.vellanix.proximabox.actors.EmptyActor;
import ru.vellanix.proximabox.model.Action;
import ru.vellanix.proximabox.network.ApiRetrofitSpiceService;
import ru.vellanix.proximabox.network.requests.GetActionRequest;
import ru.vellanix.proximabox.screens.channels.ChannelSelectorActivity;
import ru.vellanix.proximabox.screens.search.SearchActivity;
import ru.vellanix.proximabox.utility.SpiceRequestReference;
import ru.vellanix.proximabox.widget.NumbersView;

/**
 * Расширение активити, для устновки некоторых общих фич, аля
 */
public final class ScreenSetupExtension {

    /**
     * Returns true for every action of a handled key, including up and repeat events, so the
     * caller can treat it as consumed; the action itself happens only on the first down event, so
     * a held key opens one dialog or activity.
     */
    public static boolean dispatchKeyEvent(final FragmentActivity activity, final KeyEvent event) {
        final boolean down = (event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN);
        final int keyCode = event.getKeyCode();
        if ((keyCode >= KeyEvent.KEYCODE_0) && (keyCode <= KeyEvent.KEYCODE_9)) {
            if (down) {
                final InternalDialog dialog = new InternalDialog(activity, R.style.ChannelSelectorDialog);
                // Once shown, the dialog receives the digit event that opened it, so that first
                // key reaches mInputText rather than being lost.
                dialog.setOnShowListener(dialog1 -> dialog.dispatchKeyEvent(event));
                // The request listener acts only when getOwnerActivity is non-null, so the owner
                // must be set here.
                dialog.setOwnerActivity(activity);
                dialog.show();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_PROG_RED) {
            if (down) {
                final Intent intent = new Intent(activity, ChannelSelectorActivity.class);
                activity.startActivity(intent);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_PROG_BLUE) {
            if (down) {
                final Intent intent = new Intent(activity, SearchActivity.class);
                activity.startActivity(intent);
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_INFO) {
            if (down) {
                AboutDialogFragment.show(activity);
            }
            return true;
        }
        return false;
    }

    protected static final class InternalDialog extends Dialog {
        @BindView(R.id.selector_text_input)
        protected NumbersView mInputText;

        private final SpiceRequestReference mReference = new SpiceRequestReference();
        private final NumbersView.OnEndInputListener mOnEndInputListener = (String sequence) -> {
            try {
                // Parsing through int drops leading zeros, e.g. "007" becomes request id "7"; text
                // that is not a number or exceeds int range, such as "99999999999", throws and is
                // handled in the catch.
                final int id = Integer.valueOf(sequence);
                // An earlier request held in mReference is cancelled before the new one replaces
                // it.
                mReference.cancel();
                final GetActionRequest request = new GetActionRequest(String.valueOf(id));
                mReference.set(request);
                final SpiceManager spiceManager = ApiRetrofitSpiceService.getSpiceManager(getContext());
                spiceManager.execute(request, this.mRequestListener);
            } catch (Exception e) {
                cancel();
                e.printStackTrace();
                error("Некорректный ввод");
            }
        };

        private final RequestListener<Action> mRequestListener = new RequestListener<Action>() {

            @Override
            public void onRequestFailure(final SpiceException exception) {
                // Both outcomes close the dialog first; a RequestCancelledException produces no
                // toast, so cancelling the request stays silent.
                cancel();
                if (!(exception instanceof RequestCancelledException)) {
                    final Activity activity = getOwnerActivity();
                    if (activity != null) {
                        error(activity.getString(R.string.channel_setup_error));
                    }
                }
            }

            @Override
            public void onRequestSuccess(final Action action) {
                cancel();
                final Activity activity = getOwnerActivity();
                if (activity != null) {
                    final Actor actor = ActorFactory.createActor(action);
                    // An EmptyActor from ActorFactory is taken to mean that no channel matches the
                    // entered number.
                    if (actor instanceof EmptyActor) {
                        error(R.string.channel_not_found);
                    } else {
                        actor.execute(activity);
                    }
                }
            }
        };

        public InternalDialog(final Context context) {
            super(context);
            init();
        }

        public InternalDialog(final Context context, final int theme) {
            super(context, theme);
            init();
        }

        @Override
        protected void onStop() {
            // Cancels the request held in mReference once the dialog stops; the resulting
            // cancellation failure is then skipped by onRequestFailure.
            mReference.cancel();
            super.onStop();
        }

        @Override
        public boolean dispatchKeyEvent(final KeyEvent event) {
            // Keys go to the NumbersView first and reach the normal Dialog handling only when it
            // does not consume them.
            if ((mInputText != null) && mInputText.dispatchKeyEvent(event)) {
                return true;
            }
            return super.dispatchKeyEvent(event);
        }

        private void init() {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.dialog_channel_selector);
            // Binding must follow setContentView, because the binding searches the window's decor
            // view for the NumbersView.
            ButterKnife.bind(this);
            mInputText.setBackgroundColor(Color.BLACK);
            mInputText.setOnEndInputListener(mOnEndInputListener);
            // The current window attributes are copied and widened to fill the screen in both
            // directions.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(params);
            // Cancelling the dialog, which each listener path and the bad-input catch do, also
            // calls cancelCallback on the NumbersView.
            setOnCancelListener(dialog -> {
                if (mInputText != null) {
                    mInputText.cancelCallback();
                }
            });
        }

        private void error(final String message) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }

        /**
         * Overload for a string resource id, used for channel_not_found.
         */
        private void error(final int id) {
            Toast.makeText(getContext(), id, Toast.LENGTH_SHORT).show();
        }
    }
}
