package ru.vellanix.proximabox.utility.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import ru.vellanix.proximabox.R;

/**
 * Holds one key description item: inflates its layout, binds the icon and title views through
 * ButterKnife, and fixes the item to wrap its width at the shared key description height.
 */
final class KeyDescriptionViewHolder extends RecyclerView.ViewHolder {

	@BindView(R.id.image)
	protected ImageView mImageView;

	@BindView(R.id.title)
	protected TextView mTextView;

	public KeyDescriptionViewHolder(final Context context, final ViewGroup viewGroup) {
		// Inflated against the parent for correct params but not attached; the RecyclerView
		// attaches it.
		super(LayoutInflater.from(context).inflate(R.layout.key_description_item_view, viewGroup, false));
		// Must run before any bind call, since it fills mImageView and mTextView.
		ButterKnife.bind(this, itemView);
		final int height = (int) context.getResources().getDimension(R.dimen.key_description_height);
		// Replaces the inflated params, so the layout file's own height is overridden by the
		// dimension.
		itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
	}

	/**
	 * @param iconRes Resource ID of an icon
	 * @param title   Title
	 */
	public void bind(final int iconRes, final String title) {
		mImageView.setImageResource(iconRes);
		mTextView.setText(title);
	}

	/**
	 * Resolves the title through the item view's resources and delegates to the string overload.
	 */
	public void bind(final int iconRes, final int titleRes) {
		final String title = itemView.getResources().getString(titleRes);
		bind(iconRes, title);
	}

}
