/*
 * Binds one menu Item to a VerticalListItemView built in code and forwards clicks. create sets up
 * the view. The constructor attaches a click listener that passes the holder itself, so the
 * adapter can look up the holder's current position.
 */
package ru.vellanix.proximabox.screens.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.model.Item;
import ru.vellanix.proximabox.widget.VerticalListItemView;
import ru.vellanix.proximabox.widget.interfaces.OnHolderClickListener;

final class MenuItemViewHolder extends RecyclerView.ViewHolder {

    private final VerticalListItemView mView;

    private MenuItemViewHolder(@NonNull VerticalListItemView view, @NonNull OnHolderClickListener<MenuItemViewHolder> clickListener) {
        super(view);
        mView = view;
        // The holder, not the view, is passed on so that the click handler can ask for its adapter
        // position.
        mView.setOnClickListener(v -> clickListener.onHolderClick(this));
    }

    void bind(Item item) {
        mView.setText(item.getTitle());
    }

    static MenuItemViewHolder create(@NonNull ViewGroup parent, @NonNull OnHolderClickListener<MenuItemViewHolder> clickListener) {
        final Context context = parent.getContext();
        final VerticalListItemView view = new VerticalListItemView(context);
        view.setTextColor(ContextCompat.getColorStateList(context, R.color.vertical_menu_list_item_text));
        view.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        final ViewGroup.LayoutParams param = view.getLayoutParams();
        // When the view has no layout params, it gets full width and content height.
        view.setLayoutParams(param != null ? param : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new MenuItemViewHolder(view, clickListener);
    }
}
