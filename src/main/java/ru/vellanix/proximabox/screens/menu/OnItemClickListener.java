/*
 * Receives the adapter position of a clicked menu item.
 */
package ru.vellanix.proximabox.screens.menu;

public interface OnItemClickListener {

    void onItemClick(int adapterPosition);
}
