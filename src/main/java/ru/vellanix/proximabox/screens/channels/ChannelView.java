/*
 * Grid cell showing a channel's number, logo and name in a row. ChannelsAdapter creates it and
 * calls bind for each position, with a flag that shows or hides the number.
 */
package ru.vellanix.proximabox.screens.channels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.utility.Compat;
import ru.vellanix.proximabox.utility.Utility;
import ru.vellanix.proximabox.widget.FontTextView;

final class ChannelView extends LinearLayout {

    @BindView(R.id.channels_list_item_code)
    protected TextView mCodeTextView;

    @BindView(R.id.channels_list_item_logo)
    protected SimpleDraweeView mImageView;

    @BindView(R.id.channels_list_item_name)
    protected FontTextView mTitleTextView;

    /**
     * Edge in pixels of the square logo size requested, read once from the maximum logo height
     * dimension.
     */
    private int mLogoSize;

    public ChannelView(Context context) {
        super(context);
        init();
    }

    public ChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ChannelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Inflates the item layout into this view and then binds the child fields. Its minimum size
     * uses the same dimensions as the layout params that ChannelsAdapter sets, and the background
     * follows the light or dark theme.
     */
    private void init() {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(getContext()).inflate(R.layout.channels_list_item_view, this);
        ButterKnife.bind(this);

        setMinimumWidth((int) getResources().getDimension(R.dimen.channels_list_item_width));
        setMinimumHeight((int) getResources().getDimension(R.dimen.channels_list_item_height));
        setBackgroundResource(Compat.isLightTheme(getContext()) ? R.drawable.channel_item_background_light
                : R.drawable.channel_item_background_dark);
        mLogoSize = (int) getResources().getDimension(R.dimen.channels_list_item_logo_max_height);
    }

    public void bind(Item item, boolean numbersEnabled) {
        mCodeTextView.setVisibility(numbersEnabled ? VISIBLE : GONE);

        // A null item clears all three fields, so a recycled view shows nothing from its previous
        // channel.
        if (item == null) {
            mCodeTextView.setText(null);
            mTitleTextView.setText(null);
            Utility.setImageFromUrl(mImageView, null);
        } else {
            int channelNum = item.getChannelNum();
            // -1 means no number; other numbers are zero-padded to three digits, e.g. 7 shows
            // "007" and 1234 shows "1234".
            if (channelNum == -1) {
                mCodeTextView.setText(null);
            } else {
                mCodeTextView.setText(String.format("%03d", channelNum));
            }

            final String title = item.getTitle();
            // Text is only reset when the title differs, e.g. when the view is rebound to the same
            // channel it is left alone.
            if (!Utility.equalsObjects(title, mTitleTextView.getText())) {
                mTitleTextView.setText(title);
            }

            // The URL is null when the item has no logo; it is sized to a mLogoSize square before
            // loading.
            final String url = item.getLogo() != null ? item.getLogo().getUrl() : null;
            final String smallUrl = Utility.configureUrlWithSizes(url, mLogoSize, mLogoSize);
            Utility.setImageFromUrl(mImageView, smallUrl);
        }
    }

}
