/*
 * Feeds an array of selector options to a spinner, showing each option's title in a fixed-height
 * text row. The array is held by reference, so its length and order directly drive getCount and
 * the positions. getView reuses a row the spinner passes back, or otherwise builds one styled from
 * resources, and then sets the title.
 */
package ru.vellanix.proximabox.screens.auth.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.AuthSelectorOption;
import ru.vellanix.proximabox.utility.Compat;
import ru.vellanix.proximabox.widget.FontTextView;

public class AuthSpinnerAdapter extends BaseAdapter {

    private AuthSelectorOption[] mData;

    public AuthSpinnerAdapter(AuthSelectorOption[] options) {
        mData = options;
    }

    @Override
    public int getCount() {
        return mData.length;
    }

    @Override
    public Object getItem(int position) {
        return mData[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell options apart and positions must be used
        // instead.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final FontTextView view;
        // A recycled view is cast to FontTextView, as this adapter made it, and only its text is
        // updated.
        if (convertView != null) {
            view = (FontTextView) convertView;
        } else {
            final Context context = parent.getContext();

            @SuppressWarnings("UnnecessaryLocalVariable")
            final FontTextView textView = new FontTextView(context);

            final int height = (int) parent.getContext().getResources()
                    .getDimension(R.dimen.wifi_access_point_input_height);
            final int pasding = (int) parent.getContext().getResources()
                    .getDimension(R.dimen.wifi_access_point_spinner_padding);

            // The row fills the width, and its height comes from a dimension truncated to whole
            // pixels.
            textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));

            textView.setPadding(pasding, 0, pasding, 0);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setFontFamily(R.font.roboto_regular);
            textView.setTextSizePx(parent.getResources()
                    .getDimension(R.dimen.wifi_access_point_input_text_size));
            Compat.setTextColorFromAttribute(textView, android.R.attr.textColorPrimary);
            view = textView;
        }
        // The title is set on both new and reused rows, so a recycled row never shows the text of
        // another option.
        view.setText(mData[position].getTitle());
        return view;
    }
}
