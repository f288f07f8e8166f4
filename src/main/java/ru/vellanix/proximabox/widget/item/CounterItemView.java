/*
 * Extends the base item view with a pair of counter labels at the end edge that show the item's
 * new-episode count. The labels are inflated in the setAdditionalViews hook, so they exist before
 * any bind call. Each of bind, bindOnlyBounds and unbind updates them after the base image
 * handling.
 */
package ru.vellanix.proximabox.widget.item;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.utility.RuValueFormatter;
import ru.vellanix.proximabox.widget.FontTextView;

public class CounterItemView extends BaseItemView {

    private TextView mCounterNumberTextView;
    private TextView mCounterDescriptionTextView;

    public CounterItemView(Context context) {
        super(context);
    }

    public CounterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CounterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void setAdditionalViews() {
        super.setAdditionalViews();
        setupCounterLayout();
    }

    /**
     * Inflated without a parent, so the FrameLayout params built here with END gravity decide
     * placement; the casts require both ids to be FontTextView in that layout.
     */
    private void setupCounterLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layout = inflater.inflate(R.layout.item_counter, null);
        mCounterNumberTextView = (FontTextView) layout.findViewById(R.id.count_number_text);
        mCounterDescriptionTextView = (FontTextView) layout.findViewById(R.id.count_desc_text);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.END;
        addView(layout, lp);
    }

    /**
     * A positive count shows the number and its RuValueFormatter description, e.g. 3 shows "3" and
     * formatEpisodes(3); zero or a negative count clears both labels.
     */
    public void setCount(int count) {
        if(count > 0) {
            mCounterNumberTextView.setText(String.valueOf(count));
            mCounterDescriptionTextView.setText(RuValueFormatter.formatEpisodes(count, getContext()));
        } else {
            mCounterNumberTextView.setText(null);
            mCounterDescriptionTextView.setText(null);
        }
    }

    @Override
    public void bind(Item item) {
        super.bind(item);
        setCount(item == null ? 0 : item.getNewEpisodes());
    }

    @Override
    public void bindOnlyBounds(Item item) {
        super.bindOnlyBounds(item);
        setCount(item == null ? 0 : item.getNewEpisodes());
    }

    /**
     * After the base cleanup, a count of zero hides the counter labels.
     */
    @Override
    public void unbind() {
        super.unbind();
        setCount(0);
    }
}
