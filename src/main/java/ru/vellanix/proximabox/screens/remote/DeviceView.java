/*
 * Renders one remote device as a horizontal list row: the device's platform text, an icon for its
 * active state, and a button that is visible only while the row is selected. All three
 * constructors run init, which inflates the row layout into this view and binds the child fields;
 * bind then fills them from a RemoteDevice, and setSelected toggles the button.
 */
package ru.vellanix.proximabox.screens.remote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.screens.remote.endpoint.RemoteDevice;

@SuppressWarnings({"WeakerAccess"})
public final class DeviceView extends LinearLayout {

    @BindView(R.id.device_name)
    protected TextView mTextView;
    @BindView(R.id.device_status_icon)
    protected ImageView mImageView;
    @BindView(R.id.button)
    protected View mButton;

    public DeviceView(final Context context) {
        super(context);
        init();
    }

    public DeviceView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DeviceView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.device_list_item_view, this);
        // Binding has to come before setSelected(false) below, because the override reads mButton,
        // which is null until bound.
        ButterKnife.bind(this);
        // The row itself takes focus instead of the inner button, so key focus lands on whole
        // rows.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setBackgroundResource(R.drawable.device_list_item_background);
        setSelected(false);
        setPadding(
                (int) getResources().getDimension(R.dimen.device_list_item_horizontal_padding),
                0,
                0,
                0
        );
    }

    public void bind(final RemoteDevice device) {
        mTextView.setText(device.getPlatform());
        mImageView.setImageResource(device.isActive() ? R.drawable.device_ok : R.drawable.device_neok);
    }

    @Override
    public void setSelected(final boolean selected) {
        super.setSelected(selected);
        // INVISIBLE rather than GONE keeps the button's space, so the row keeps its width when
        // selection moves.
        mButton.setVisibility(selected ? VISIBLE : INVISIBLE);
    }
}
