/*
 * Lays out keyboard keys in rows: a backspace key at the right end of the first row, a space key
 * at the right end of the second row when the layout allows it, and symbol keys filling the rows
 * from left to right. setCharset rebuilds the children from a KeyboardLayout, with backspace at
 * index 0, space at index 1 when present, and symbol keys from mRegularViewOffset onward.
 * onMeasure works out and stores how many symbol keys fit in each row; onLayout and
 * fixFocusDirections read those counts, so they depend on a measure pass having run first. Key
 * views are taken from and returned to a KeyViewFactory, and every key click goes through one
 * handler.
 */
package ru.vellanix.proximabox.widget.multilinekeyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.ObjectsCompat;
import androidx.core.view.ViewCompat;

public final class KeysView extends ViewGroup {

	/**
	 * Marks a view with no assigned id; used both to clear focus links and to detect factory views
	 * that still need an id.
	 */
	private static final int NO_ID = -1;

	/**
	 * Generated once per process, so every KeysView instance gives its backspace key the same id;
	 * fixFocusDirections links to it by this id.
	 */
	private static final int BACKSPACE_VIEW_ID = generateViewId();

	private static final int SPACE_VIEW_ID = generateViewId();
	private static final Character SPACE_SYMBOL = ' ';

	private static final int NO_INDEX = -1;
	/**
	 * onClick compares tags to this object by identity; any other tag is cast to Character.
	 */
	private static final Object BACKSPACE_TAG = new Object();
	
	public interface OnKeyClickListener {
		void onSymbolClick(char symbol);
		void onBackspaceClick();
	}

	@Nullable
	private KeyboardLayout mLayout;
	private int mBackspaceViewIndex = NO_INDEX;
	@Nullable
	private View mBackspaceView;
	private boolean mSpaceAllowed = false;
	private int mSpaceViewIndex = NO_INDEX;
	@Nullable
	private View mSpaceView;
	/**
	 * Index of the first symbol key: 1 without a space key, 2 with one.
	 */
	private int mRegularViewOffset;
	private int mViewMargin;
	private int mLineSpacing;
	/**
	 * The three row counts are written by onMeasure and read by onLayout and fixFocusDirections.
	 */
	private int mRegularViewCountInRow;
	private int mRegularViewCountInFirstRow;
	private int mRegularViewCountInSecondRow;
	private int mRowHeight;
	@Nullable
	private OnKeyClickListener mKeyClickListener;


	@NonNull
	private final KeyViewFactory mKeyViewFactory;
	
	public KeysView(Context context) {
		this(context, null);
	}

	public KeysView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public KeysView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mKeyViewFactory = new KeyViewFactory(getContext());
	}

	@NonNull
	private View createRegularButtonView(char symbol) {
		TextView button = mKeyViewFactory.createRegularKeyView();
		button.setText(String.valueOf(symbol));
		// The boxed symbol stored as the tag is what onClick passes to the listener.
		button.setOnClickListener(this::onClick);
		button.setTag(symbol);
		return button;
	}

	@NonNull
	private View createBackspaceButton() {
		View button = mKeyViewFactory.createBackspaceKeyView();
		button.setOnClickListener(this::onClick);
		button.setTag(BACKSPACE_TAG);
		button.setId(BACKSPACE_VIEW_ID);
		return button;
	}

	@NonNull
	private View createSpaceButton() {
		final View button = mKeyViewFactory.createSpaceKeyView();
		button.setOnClickListener(this::onClick);
		button.setTag(SPACE_SYMBOL);
		button.setId(SPACE_VIEW_ID);
		return button;
	}

	/**
	 * Only keys the factory creates later pick up the color, so calling this once setCharset has
	 * added children throws IllegalStateException, after the factory value has already been
	 * changed.
	 */
	void setRegularKeyTextColor(@Nullable ColorStateList textColor) {
		mKeyViewFactory.setRegularKeyTextColorList(textColor);
		if (getChildCount() > 0) {
			throw new IllegalStateException("it must call before setCharset()");
		}
	}

	void setRegularKeyBackground(@DrawableRes int background) {
		mKeyViewFactory.setRegularKeyBackground(background);
		if (getChildCount() > 0) {
			throw new IllegalStateException("it must call before setCharset()");
		}
	}

	void setSpecialKeyTintList(@Nullable ColorStateList tint) {
		mKeyViewFactory.setSpecialKeyTintList(tint);
		if (getChildCount() > 0) {
			throw new IllegalStateException("it must call before setCharset()");
		}
	}

	/**
	 * An equal layout returns early and keeps the current keys. For a layout with a space key and
	 * 30 symbols, backspace ends up at index 0, space at 1, mRegularViewOffset at 2 and the
	 * symbols at 2..31, for 32 children.
	 */
	void setCharset(@NonNull KeyboardLayout layout) {
		if (ObjectsCompat.equals(layout, mLayout)) {
			return;
		}
		mLayout = layout;
		mSpaceAllowed = layout.isSpaceAvailable();
		// Must run before mRegularViewOffset is overwritten, because it uses the old offset to
		// find the old symbol keys.
		recycleAndRemoveKeyViews();
		mBackspaceViewIndex = getChildCount();
		mBackspaceView = createBackspaceButton();
		addView(mBackspaceView);
		if (mSpaceAllowed) {
			mSpaceViewIndex = getChildCount();
			mRegularViewOffset = mSpaceViewIndex + 1;
			mSpaceView = createSpaceButton();
			addView(mSpaceView);
		} else {
			mSpaceViewIndex = NO_INDEX;
			mRegularViewOffset = mBackspaceViewIndex + 1;
		}

		for (char symbol : layout.getSymbols()) {
			View child = createRegularButtonView(symbol);
			// A unique id is needed so fixFocusDirections can point the backspace and space keys
			// back at this key by id.
			if (child.getId() == NO_ID) {
				child.setId(generateViewId());
			}
			addView(child);
		}
	}

	void setKeyMargin(int margin) {
		mViewMargin = margin;
		requestLayout();
	}

	void setLineSpacing(int spacing) {
		mLineSpacing = spacing;
		requestLayout();
	}

	void setOnKeyClickListener(@Nullable OnKeyClickListener listener) {
		mKeyClickListener = listener;
	}

	private void onClick(View view) {
		if (mKeyClickListener != null) {
			final Object symbol = view.getTag();
			if (symbol == BACKSPACE_TAG) {
				mKeyClickListener.onBackspaceClick();
			} else {
				mKeyClickListener.onSymbolClick((Character) symbol);
			}
		}
	}

	/**
	 * Symbol keys from the current offset to the end, then backspace and space, go back to the
	 * factory before all children are removed. With no children yet, the loop does nothing.
	 */
	private void recycleAndRemoveKeyViews() {
		final int childCount = getChildCount();
		for (int i = mRegularViewOffset; i < childCount; i++) {
			final View v = getChildAt(i);
			mKeyViewFactory.recycleRegularKeyView(v);
		}
		if (mBackspaceView != null) {
			mKeyViewFactory.recycleBackspaceKeyView(mBackspaceView);
			mBackspaceView = null;
		}
		if (mSpaceView != null) {
			mKeyViewFactory.recycleSpaceKeyView(mSpaceView);
			mSpaceView = null;
		}
		removeAllViews();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		final int doubleViewMargin = mViewMargin * 2;
		final int horizontalPadding = ViewCompat.getPaddingStart(this) + ViewCompat.getPaddingEnd(this);
		final int verticalPadding = getPaddingTop() + getPaddingBottom();

		final int width;
		final int height;

		// In UNSPECIFIED mode the suggested minimum width stands in for the spec size.
		final int availableWidth = -horizontalPadding + (widthSpecMode == MeasureSpec.UNSPECIFIED ?
			getSuggestedMinimumWidth() : MeasureSpec.getSize(widthMeasureSpec));

		final int childWidthSpec = MeasureSpec.makeMeasureSpec(availableWidth, MeasureSpec.AT_MOST);
		measureChildren(childWidthSpec, heightMeasureSpec);

		final int regularViewCount = getChildCount() - mRegularViewOffset;
		final boolean isContainsRegularViews = regularViewCount > 0;

		// The first symbol key's width plus both margins is used as the width of every symbol key.
		final int regularItemWidth = isContainsRegularViews ?
			getChildAt(mRegularViewOffset).getMeasuredWidth() + doubleViewMargin : 0;
		final int regularItemWidthInFirstRow = regularItemWidth;

		// The first row gives up the backspace width plus its margins. With available width 1000,
		// margin 5, symbol key 90 (item 100) and backspace 150, 840 is left, so 8 keys fit; with a
		// 200-wide space key the second row gets 790, so 7 keys; later rows take 1000/100 = 10
		// each.
		final int availableWidthInFirstRow = availableWidth
			- mBackspaceView.getMeasuredWidth()
			- doubleViewMargin;
		mRegularViewCountInFirstRow = Math.min(isContainsRegularViews ?
				availableWidthInFirstRow / regularItemWidthInFirstRow : 0, regularViewCount);
		final int regularItemWidthInSecondRow = regularItemWidth;
		final int availableWidthInSecondRow = availableWidth
			- (mSpaceAllowed ? mSpaceView.getMeasuredWidth() + doubleViewMargin : 0);
		mRegularViewCountInSecondRow = Math.min(isContainsRegularViews ?
				availableWidthInSecondRow / regularItemWidthInSecondRow : 0,
				regularViewCount - mRegularViewCountInFirstRow);
		mRegularViewCountInRow = isContainsRegularViews ? availableWidth / regularItemWidth : 0;
		final int regularViewCountInNRows = regularViewCount - (mRegularViewCountInFirstRow + mRegularViewCountInSecondRow);

		// Continuing the example with 40 symbols: 25 remain after the first two rows, ceil(25/10)
		// = 3, so rows = 2 + 3 = 5. The second row counts when a space key exists even if no
		// symbol fits beside it.
		int rows = (mSpaceAllowed ? 2 : (mRegularViewCountInSecondRow > 0 ? 2 : 1)) + (int) Math.ceil(1.0f * regularViewCountInNRows / mRegularViewCountInRow);
		// Every row gets the height of the tallest of the first symbol key, the space key and the
		// backspace key.
		mRowHeight = Math.max(Math.max(isContainsRegularViews ? getChildAt(mRegularViewOffset).getMeasuredHeight() : 0, mSpaceAllowed ? mSpaceView.getMeasuredHeight() : 0), mBackspaceView.getMeasuredHeight());
		// Each row takes its height plus both margins, spacing goes between rows, and the two
		// outer margins are dropped because onLayout starts the first row at the top padding. With
		// height 80, margin 5, spacing 10 and 5 rows: 5 * 90 + 4 * 10 - 10 = 480.
		final int keysPartHeight = (mRowHeight + doubleViewMargin) * rows + (rows - 1) * mLineSpacing - doubleViewMargin;

		// The width takes the whole available width rather than wrapping the keys.
		width = availableWidth + horizontalPadding;
		if (heightSpecMode == MeasureSpec.UNSPECIFIED) {
			height = Math.max(keysPartHeight + verticalPadding, getSuggestedMinimumHeight());
		} else {
			// Under EXACTLY or AT_MOST the content height is capped by the spec size.
			height = Math.min(Math.max(getSuggestedMinimumHeight(), keysPartHeight + verticalPadding), 
				MeasureSpec.getSize(heightMeasureSpec));
		}

		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	/**
	 * Clears all left/right links, then links the last symbol key of the first row with backspace
	 * and the last symbol key of the second row with space, both ways.
	 */
	private void fixFocusDirections() {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			child.setNextFocusLeftId(NO_ID);
			child.setNextFocusRightId(NO_ID);
		}

		if (mRegularViewCountInFirstRow > 0) {
			// last view in first row
			final View view = getChildAt(mRegularViewOffset + mRegularViewCountInFirstRow - 1);
			view.setNextFocusRightId(BACKSPACE_VIEW_ID);
			mBackspaceView.setNextFocusLeftId(view.getId());
		}

		if (mSpaceAllowed && mRegularViewCountInSecondRow > 0) {
			// last view in second row
			final View view = getChildAt(mRegularViewOffset + mRegularViewCountInFirstRow + mRegularViewCountInSecondRow - 1);
			view.setNextFocusRightId(SPACE_VIEW_ID);
			mSpaceView.setNextFocusLeftId(view.getId());
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The margin is subtracted from the left edge and added to the right edge, so a key's
		// outer margin lands on the padding edge.
		final int _l = -mViewMargin + ViewCompat.getPaddingStart(this);
		final int _t = -mViewMargin + getPaddingTop();
		final int _r = (r - l) + mViewMargin - ViewCompat.getPaddingEnd(this);

		int x, y;

		// backspace at the end of the first row, space at the end of the second row
		x = _r - mBackspaceView.getMeasuredWidth() - mViewMargin;
		y = _t + mViewMargin;
		mBackspaceView.layout(x, y, x + mBackspaceView.getMeasuredWidth(), y + mBackspaceView.getMeasuredHeight());

		if (mSpaceAllowed) {
			x = _r - mSpaceView.getMeasuredWidth() - mViewMargin;
			y = _t + mViewMargin + (mRowHeight + mViewMargin * 2) + mLineSpacing;
			mSpaceView.layout(x, y, x + mSpaceView.getMeasuredWidth(), y + mSpaceView.getMeasuredHeight());
		}

		final int childCount = getChildCount();
		// This equals mRegularViewOffset, because setCharset puts backspace at index 0 and space
		// at index 1.
		final int startIndex = mSpaceAllowed ? 2 : 1;
		for (int i = startIndex; i < childCount; i++) {
			final int j = i - startIndex;
			final int columnIndex;
			// With row counts 8, 7 and 10, j = 20 falls past the first two rows: (20 - 15) % 10 =
			// 5 gives column 5, and 5 / 10 + 2 = 2 gives row 2.
			if (j < mRegularViewCountInFirstRow) {
				columnIndex = j;
			} else if (j < mRegularViewCountInFirstRow + mRegularViewCountInSecondRow) {
				columnIndex = j - mRegularViewCountInFirstRow;
			} else {
				columnIndex = (j - mRegularViewCountInFirstRow - mRegularViewCountInSecondRow) % mRegularViewCountInRow;
			}

			final int rowIndex;
			if (j < mRegularViewCountInFirstRow) {
				rowIndex = 0;
			} else if (j < mRegularViewCountInFirstRow + mRegularViewCountInSecondRow) {
				rowIndex = 1;
			} else {
				rowIndex = (j - mRegularViewCountInFirstRow - mRegularViewCountInSecondRow) / mRegularViewCountInRow + 2;
			}

			final View child = getChildAt(i);
			y = _t + mViewMargin + (mRowHeight + mViewMargin * 2) * rowIndex + rowIndex * mLineSpacing;
			// Each child's own measured width sets the step, so keys line up in columns only when
			// their widths match.
			x = _l + columnIndex * (child.getMeasuredWidth() + mViewMargin * 2) + mViewMargin;

			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}

		// Focus links are rebuilt after every layout because the row counts can change with each
		// measure.
		fixFocusDirections();
	}

	/**
	 * When no key holds focus, focus goes to the first symbol key or to backspace; the default
	 * search is used only if that request fails.
	 */
	@Override
	protected boolean onRequestFocusInDescendants(int direction, @Nullable Rect previouslyFocusedRect) {
		// fix that always select start (top left) child after call requestFocus
		if (getFocusedChild() == null) {
			final View initalFocusable = getInitalFocusable();
			if (initalFocusable != null && initalFocusable.requestFocus(direction, previouslyFocusedRect)) {
				return true;
			}
		}
		return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
	}

	@Nullable
	View getInitalFocusable() {
		final int childCount = getChildCount();
		return childCount > mRegularViewOffset ? getChildAt(mRegularViewOffset) : mBackspaceView;
	}
}
