/*
 * Vertical grid that holds the menu and keeps child selection and activation in step with focus.
 * When the grid selects a position, every child is deselected and only the selected child is
 * marked selected. Each attached child takes the grid's activated state and gets a focus listener.
 * When the selected child gains or loses focus, the grid's activated state follows and is passed
 * down to its children.
 */
package ru.vellanix.proximabox.screens.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

public final class MenuView extends VerticalGridView {

    private final OnFocusChangeListener mOnFocusChangeListener = (view, hasFocus) -> {
        final int adapterPosition = getChildAdapterPosition(view);
        final int selectedPosition = getSelectedPosition();
        // Only focus changes on the currently selected child matter. Focus moving between other
        // children leaves activation alone.
        if (selectedPosition != NO_POSITION && adapterPosition == selectedPosition) {
            setActivated(hasFocus);
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener mOnChildAttachStateChangeListener = new RecyclerView.OnChildAttachStateChangeListener() {

        @Override
        public void onChildViewAttachedToWindow(@NonNull View child) {
            // A child attached later, for example after scrolling, starts with the same activated
            // state as the grid.
            child.setActivated(isActivated());
            child.setOnFocusChangeListener(mOnFocusChangeListener);
        }

        @Override
        public void onChildViewDetachedFromWindow(@NonNull View child) {
            // The listener is removed on detach and set again on the next attach.
            child.setOnFocusChangeListener(null);
        }
    };

    private final OnChildViewHolderSelectedListener mOnSelectedListener = new OnChildViewHolderSelectedListener() {

        @Override
        public void onChildViewHolderSelected(RecyclerView parent, @Nullable RecyclerView.ViewHolder child, int position, int subposition) {
            // Clearing every child first leaves at most one child selected, even when the
            // selection jumps.
            parent.dispatchSetSelected(false);
            if (child != null) {
                child.itemView.setSelected(true);
            }
        }
    };

    public MenuView(Context context) {
        super(context);
        init();
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnChildViewHolderSelectedListener(mOnSelectedListener);
        addOnChildAttachStateChangeListener(mOnChildAttachStateChangeListener);
        // There is no item animator, so updates from the adapter appear at once.
        setItemAnimator(null);
        getLayoutManager().setAutoMeasureEnabled(true);
        setHasFixedSize(false);
    }

}
