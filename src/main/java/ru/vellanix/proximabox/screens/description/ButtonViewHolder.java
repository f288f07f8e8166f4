/*
 * Inflates a single action button from layout and sets its text from an ActionButton.
 */
package ru.vellanix.proximabox.screens.description;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import lombok.NonNull;
import ru.vellanix.proximabox.R;

final class ButtonViewHolder {

    Button view;

    public ButtonViewHolder(@NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false; the parent only supplies layout params, and the caller adds the
        // view.
        view = (Button) inflater.inflate(R.layout.action_button, parent, false);
    }

    public void bind(@NonNull ActionButton actionButton) {
        view.setText(actionButton.getTitle());
    }
}
