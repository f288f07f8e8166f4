package ru.vellanix.proximabox.utility.navigation;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.R;

/**
 * Spaces the key description items horizontally: the first item gets a start inset, every other
 * item a smaller left gap, and no other side gets space.
 */
final class Decoration extends RecyclerView.ItemDecoration {

	private final int mStartSpace;
	private final int mSpace;

	public Decoration(final Context context) {
		mStartSpace = (int) context.getResources()
				.getDimension(R.dimen.key_description_item_offset_start);
		mSpace = (int) context.getResources()
				.getDimension(R.dimen.key_description_item_offset);
	}

	@Override
	public void getItemOffsets(
			final Rect outRect, final View view,
			final RecyclerView parent, final RecyclerView.State state) {
		// A view without an adapter position yields -1 here and so falls into the ordinary spacing
		// branch.
		final int position = parent.getChildAdapterPosition(view);
		if (position == 0) {
			outRect.left = mStartSpace;
		} else {
			outRect.left = mSpace;
		}
		outRect.right = 0;
		outRect.top = 0;
		outRect.bottom = 0;
	}
}
