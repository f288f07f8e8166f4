/*
 * Shows a small untitled dialog with the version, whether the app runs under a system uid, the
 * platform text and a fixed staging flag. show() is the entry point: it adds the fragment under
 * TAG through the activity's fragment manager. onCreateView inflates the layout and binds the four
 * TextViews through ButterKnife, and onDestroyView releases that binding. onCreateDialog hooks
 * onKey so the INFO and green keys close the dialog.
 */
package ru.vellanix.proximabox.activityextentions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.SystemHelper;

/**
 * Диалоговое окошко с информацией о версии and тому подобное.
 */
public final class AboutDialogFragment extends AppCompatDialogFragment implements DialogInterface.OnKeyListener {

    private static final String TAG = "AboutDialogFragment";

    @BindView(R.id.version_text) protected TextView mVersionTextView;
    @BindView(R.id.system_text_flag) protected TextView mSystemTextView;
    @BindView(R.id.platform_text) protected TextView mPlatformTextView;
    @BindView(R.id.staging_text_flag) protected TextView mStagingTextView;

    private Unbinder mUnbinder;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes, but its view is still rebuilt, so
        // binding happens in every onCreateView.
        setRetainInstance(true);
        setStyle(STYLE_NO_TITLE, R.style.AboutDialog);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.about_layout, container, false);
        // Binding must come before the setText calls below, because it is what fills the four
        // fields; the returned Unbinder is kept for onDestroyView.
        mUnbinder = ButterKnife.bind(this, view);
        mVersionTextView.setText(getString(R.string.about_version, "2020020303", 2020020303));
        mSystemTextView.setText(SystemHelper.isUidSystem(getContext()) ? R.string.about_yes : R.string.about_no);
        // Removing the underscore gives the text androidtv.
        mPlatformTextView.setText("android_tv".replace("_", ""));
        mStagingTextView.setText(R.string.about_no);
        return view;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnKeyListener(this);
        return dialog;
    }

    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        // Only the first down event counts, so holding the key dismisses once and the matching up
        // event does nothing.
        final boolean down = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_INFO:
            case KeyEvent.KEYCODE_PROG_GREEN:
                if (down) {
                    dialog.dismiss();
                }
                // Both keys are reported as handled on every action, not just the one that
                // dismisses, so nothing else reacts to them while the dialog has focus.
                return true;

            default:
                return false;
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the four view fields before super tears down the view; mUnbinder is reset because
        // the same Unbinder throws if it is unbound a second time.
        mUnbinder.unbind();
        mUnbinder = null;
        super.onDestroyView();
    }

    public static void show(final FragmentActivity activity) {
        if (!activity.getSupportFragmentManager().isDestroyed()) {
            final FragmentManager fm = activity.getSupportFragmentManager();
            final Fragment previous = fm.findFragmentByTag(TAG);
            // Skips the transaction when an AboutDialogFragment under TAG is already visible; a
            // hidden or foreign fragment under that tag is removed and replaced in the same
            // transaction, and commitAllowingStateLoss lets this run even after the activity saved
            // its state.
            if (!(previous instanceof AboutDialogFragment) || !previous.isVisible()) {
                final AboutDialogFragment df = new AboutDialogFragment();
                final FragmentTransaction ts = fm.beginTransaction();
                if (previous != null) {
                    ts.remove(previous);
                }
                ts.add(df, TAG);
                ts.commitAllowingStateLoss();
            }
        }
    }
}
