/*
 * Binds TariffsActivity's view fields to the views in its layout and connects the action bar
 * button to onBackButtonClick. The constructor looks up each view by id and throws if one is
 * missing or has the wrong type. unbind clears every field and the click listener, and can run
 * only once.
 */
package ru.vellanix.proximabox.screens.tariffs;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.leanback.widget.BaseGridView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.AppPlaceholderView;
import ru.vellanix.proximabox.widget.ProgressWheel;

public final class TariffsActivity_ViewBinding implements Unbinder {

    private TariffsActivity target;
    private View buttonView;

    public TariffsActivity_ViewBinding(TariffsActivity target) {
        // Without an explicit root, views are looked up under the window's decor view, which holds
        // the content set by setContentView.
        this(target, target.getWindow().getDecorView());
    }

    public TariffsActivity_ViewBinding(final TariffsActivity target, View source) {
        this.target = target;

        // findRequiredView throws when the id is absent; the description string names the field
        // and method in that error.
        View viewButton = Utils.findRequiredView(source, R.id.actionbar_button, "field 'mButton' " +
                "and method 'onBackButtonClick'");
        target.mButton = Utils.castView(viewButton, R.id.actionbar_button, "field " +
                "'mButton'", AppCompatImageButton.class);
        // The button is kept so that unbind can remove its click listener.
        buttonView = viewButton;
        // DebouncingOnClickListener ignores a second click that arrives before the first has been
        // handled, so a rapid double tap calls onBackButtonClick once.
        buttonView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackButtonClick();
            }
        });

        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'",
                TextView.class);
        target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubtitle'",
                TextView.class);
        target.mContentView = Utils.findRequiredViewAsType(source, R.id.content_view, "field " +
                "'mContentView'", BaseGridView.class);
        target.mProgressView = Utils.findRequiredViewAsType(source, R.id.progress, "field " +
                "'mProgressView'", ProgressWheel.class);
        // Only a plain View is needed here, so no type check is made.
        target.mHeaderUnderline = Utils.findRequiredView(source, R.id.header_underline, "field " +
                "'mHeaderUnderline'");
        target.mPlaceholderView = Utils.findRequiredViewAsType(source, R.id.placeholder, "field " +
                "'mPlaceholderView'", AppPlaceholderView.class);
    }

    @Override
    public void unbind() {
        TariffsActivity target = this.target;
        // Because target is cleared first, a second unbind throws IllegalStateException.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mButton = null;
        target.mTitle = null;
        target.mSubtitle = null;
        target.mContentView = null;
        target.mProgressView = null;
        target.mHeaderUnderline = null;
        target.mPlaceholderView = null;

        // Removing the listener means the button no longer refers to the activity.
        buttonView.setOnClickListener(null);
        buttonView = null;
    }
}
