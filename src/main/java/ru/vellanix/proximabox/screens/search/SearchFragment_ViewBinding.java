/*
 * Assigns a SearchFragment's fields from views found under a source view and forwards each edit to
 * the text field into the fragment's onSearchTextChanged. unbind undoes this by nulling those
 * fields and detaching the watcher, and it may run only once.
 */
package ru.vellanix.proximabox.screens.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.AppPlaceholderView;
import ru.vellanix.proximabox.widget.multilinekeyboard.MultilineKeyboardView;

public final class SearchFragment_ViewBinding implements Unbinder {
  /**
   * Kept until unbind; a null value marks the bindings as already cleared.
   */
  private SearchFragment target;

  /**
   * Kept so unbind can remove the watcher from the same view it was added to.
   */
  private View textView;

  /**
   * Kept as this exact instance, since removeTextChangedListener needs the same object that was
   * added.
   */
  private TextWatcher textWatcher;

  public SearchFragment_ViewBinding(final SearchFragment target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id; the description string names the field and
    // method in that error message.
    view = Utils.findRequiredView(source, R.id.text, "field 'mEditText' and method 'onSearchTextChanged'");
    target.mEditText = Utils.castView(view, R.id.text, "field 'mEditText'", EditText.class);
    textView = view;
    textWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // Only this callback forwards, and it passes the whole current text, not just the changed
        // range.
        target.onSearchTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(textWatcher);
    target.mSearchIcon = Utils.findRequiredView(source, R.id.icon, "field 'mSearchIcon'");
    target.mSearchUnderline = Utils.findRequiredView(source, R.id.underline, "field 'mSearchUnderline'");
    target.mKeyboardView = Utils.findRequiredViewAsType(source, R.id.keyboard, "field 'mKeyboardView'", MultilineKeyboardView.class);
    target.mPlaceholderView = Utils.findRequiredViewAsType(source, R.id.placeholder_view, "field 'mPlaceholderView'", AppPlaceholderView.class);
    target.mProgressView = Utils.findRequiredView(source, R.id.progress, "field 'mProgressView'");
    target.mContentView = Utils.findRequiredViewAsType(source, R.id.content, "field 'mContentView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SearchFragment target = this.target;
    // A second unbind call fails here instead of clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEditText = null;
    target.mSearchIcon = null;
    target.mSearchUnderline = null;
    target.mKeyboardView = null;
    target.mPlaceholderView = null;
    target.mProgressView = null;
    target.mContentView = null;
    ((TextView) textView).removeTextChangedListener(textWatcher);
    textWatcher = null;

    textView = null;
  }
}
