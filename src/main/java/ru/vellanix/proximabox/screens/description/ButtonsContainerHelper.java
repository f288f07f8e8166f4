/*
 * Keeps a container's child buttons in step with a list of ActionButtons, reusing views and
 * rebinding only when the list changes. Each child stores its holder as a tag, and a click is
 * mapped back to the stored ActionButton by its child index.
 */
package ru.vellanix.proximabox.screens.description;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.ObjectsCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lombok.NonNull;

final class ButtonsContainerHelper {

    private final ViewGroup mContainerView;

    /**
     * Copy of the last bound list; entry i belongs to child i.
     */
    private final List<ActionButton> mActionButtons = new ArrayList<>();

    private OnClickListner mClickListener;

    public ButtonsContainerHelper(@NonNull ViewGroup containerView) {
        mContainerView = containerView;
    }

    public void setClickListener(OnClickListner clickListener) {
        mClickListener = clickListener;
    }

    public void setButtons(@NonNull List<ActionButton> buttons) {
        // Resizing runs before the equality check so the child count matches the list even when
        // nothing is rebound.
        prepareViews(buttons.size());

        if (areEquals(mActionButtons, buttons)) {
            return;
        }

        mActionButtons.clear();
        mActionButtons.addAll(buttons);

        int index = 0;
        for (ActionButton actionButton : buttons) {
            // Relies on the tag that prepareViews sets on each child it adds.
            ButtonViewHolder buttonViewHolder = (ButtonViewHolder) mContainerView.getChildAt(index).getTag();
            buttonViewHolder.bind(actionButton);
            index++;
        }
    }

    private void prepareViews(int requiredButtonCount) {
        int existsButtonCount = mContainerView.getChildCount();
        if (existsButtonCount > requiredButtonCount) {
            // Surplus children are removed from the front; any size change also fails areEquals,
            // so the remaining ones are rebound.
            mContainerView.removeViews(0, existsButtonCount - requiredButtonCount);
        }
        else {
            for (int i = existsButtonCount; i < requiredButtonCount; i++) {
                ButtonViewHolder buttonViewHolder = new ButtonViewHolder(mContainerView);
                buttonViewHolder.view.setTag(buttonViewHolder);
                // A single shared handler resolves the button by position, so views need no
                // per-button listener.
                buttonViewHolder.view.setOnClickListener(this::onButtonClick);

                mContainerView.addView(buttonViewHolder.view);
            }
        }
    }

    /**
     * Element-wise comparison with Lombok equals, so identical ids and titles in the same order
     * count as unchanged.
     */
    private boolean areEquals(@NonNull List<ActionButton> oldList, @NonNull List<ActionButton> newItems) {
        if (oldList.size() != newItems.size()) {
            return false;
        }

        Iterator<ActionButton> newIterator = newItems.listIterator();

        for (ActionButton oldItem : oldList) {
            if (!ObjectsCompat.equals(oldItem, newIterator.next())) {
                return false;
            }
        }

        return true;
    }

    private void onButtonClick(@NonNull View view) {
        int position = mContainerView.indexOfChild(view);
        // Ignores views not found among the children or positions beyond the stored list.
        if (position > -1 && position < mActionButtons.size()) {
            if (mClickListener != null) {
                mClickListener.onButtonClick(mActionButtons.get(position));
            }
        }
    }

    public interface OnClickListner {

        void onButtonClick(@NonNull ActionButton actionButton);

    }

}
