package ru.vellanix.proximabox.utility.navigation;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.R;
import ru.vellanix.proximabox.widget.AppRecyclerView;

/**
 * Horizontal, non-focusable strip that shows the key descriptions; it fixes its own layout
 * manager, minimum height and item spacing in init, which every constructor calls.
 */
public final class KeyDescriptionView extends AppRecyclerView {

	public KeyDescriptionView(final Context context) {
		super(context);
		init();
	}

	public KeyDescriptionView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}


	public KeyDescriptionView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		setFocusable(false);
		setFocusableInTouchMode(false);
		// Goes through super because this class's own setLayoutManager ignores all calls.
		super.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
		setMinimumHeight((int) getResources().getDimension(R.dimen.key_description_height));
		addItemDecoration(new Decoration(getContext()));
	}


	/**
	 * Focus changes are swallowed without calling super.
	 */
	@Override
	protected void onFocusChanged(final boolean gainFocus, final int direction, final Rect previouslyFocusedRect) {
		// No-op
	}

	/**
	 * Keeps callers from replacing the horizontal layout manager set in init.
	 */
	@Override
	public void setLayoutManager(final RecyclerView.LayoutManager layout) {
		// No-op
	}
}
