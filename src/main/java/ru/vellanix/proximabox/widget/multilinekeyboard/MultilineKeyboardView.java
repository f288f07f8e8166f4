/*
 * A keyboard that inflates its layout, holding a KeysView and caps, special-symbols and language
 * buttons, and forwards every key and button click to a presenter built by
 * KeyboardComponent.build(this). The presenter drives the view back through the package-private
 * setters, which show or hide the buttons, set their labels and push a KeyboardLayout into the
 * KeysView. Style attributes are applied in the constructor before the presenter exists, since the
 * KeysView style setters throw once keys exist. The focus overrides make the keyboard one focus
 * target from outside and let its explicit next-focus ids decide where a search that leaves it
 * ends up.
 */
package ru.vellanix.proximabox.widget.multilinekeyboard;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.Set;

import ru.vellanix.proximabox.R;

public class MultilineKeyboardView extends ConstraintLayout {

	/**
	 * A listener of this type is handed to the presenter by setOnKeyClickListener; KeysView uses
	 * its own interface of the same shape.
	 */
	public interface OnKeyClickListener {
		void onSymbolClick(char symbol);
		void onBackspaceClick();
	}

	@NonNull
	private final KeyboardContract.Presenter mPresenter;
	@NonNull
	private final Button mCapsButton;
	@NonNull
	private final Button mSpecialSymbolsButton;
	@NonNull
	private final Button mLanguage;
	@NonNull
	private final View mFirstButtonsBlock;
    @NonNull
    private final KeysView mKeysView;

	@NonNull
	private final KeysView.OnKeyClickListener mKeysClickListener = new KeysView.OnKeyClickListener() {
		@Override
		public void onSymbolClick(char symbol) {
			mPresenter.onSymbolClick(symbol);
		}

		@Override
		public void onBackspaceClick() {
			mPresenter.onBackspackeClick();
		}
	};

	public MultilineKeyboardView(@NonNull Context context) {
		this(context, null);
	}

    public MultilineKeyboardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.multilineKeyboardViewStyle);
    }

    public MultilineKeyboardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
		
		// Attaching to this view makes the inflated views its children, so the findViewById calls
		// below find them.
		LayoutInflater.from(getContext()).inflate(R.layout.layout_multiline_keyboard, this, true);

		mKeysView = findViewById(R.id.keys_view);
		mKeysView.setOnKeyClickListener(mKeysClickListener);

		mCapsButton = findViewById(R.id.toggle_caps);
		mCapsButton.setOnClickListener(this::onButtonClick);

		mSpecialSymbolsButton = findViewById(R.id.symbols);
		mSpecialSymbolsButton.setOnClickListener(this::onButtonClick);

		mLanguage = findViewById(R.id.lang);
		mLanguage.setOnClickListener(this::onButtonClick);

		mFirstButtonsBlock = findViewById(R.id.block_background);

		// Attributes must reach the KeysView before any layout is pushed into it, so this runs
		// before the presenter is built.
		processAttrs(context, attrs, defStyleAttr, 0);
		mPresenter = KeyboardComponent.build(this)
			.getPresenter();

		setClipChildren(false);
    }

	private void processAttrs(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultilineKeyboardView, defStyleAttr, defStyleRes);
		for (int i = 0, count = a.getIndexCount(); i < count; i++) {
			final int index = a.getIndex(i);
			// indices within R.styleable.MultilineKeyboardView
			switch (index) {
				// An attribute of the styleable without a case here throws AssertionError.
				case R.styleable.MultilineKeyboardView_keyMargin:
					// A missing value defaults to -1, and the dimension is truncated to whole
					// pixels.
					setKeyMargin((int) a.getDimension(index, -1f));
					break;
				case R.styleable.MultilineKeyboardView_lineSpacing:
					setLineSpacing((int) a.getDimension(index, -1f));
					break;
				case R.styleable.MultilineKeyboardView_regularKeyBackground:
					setRegularKeyBackgroundResource(a.getResourceId(index, 0));
					break;
				case R.styleable.MultilineKeyboardView_regularKeyTextColor:
					setRegularKeyTextColor(a.getColorStateList(index));
					break;
				case R.styleable.MultilineKeyboardView_specialKeyTint:
					setSpecialKeyTintList(a.getColorStateList(index));
					break;
				default:
					throw new AssertionError();
			}
		}
		a.recycle();
	}

    /**
     * Both the selected charset and the available set go to the presenter, which chooses the
     * KeyboardLayout and the button states.
     */
    public void setCharset(
			@NonNull KeyboardCharset charset,
			@NonNull Set<KeyboardCharset> availableCharsets) {
		mPresenter.setCharsets(charset, availableCharsets);
    }

	public void setOnKeyClickListener(@Nullable OnKeyClickListener onSymbolClickListener) {
		mPresenter.setKeyClickListener(onSymbolClickListener);
	}

	public void setKeyMargin(int margin) {
		mKeysView.setKeyMargin(margin);
	}

	public void setLineSpacing(int spacing) {
		mKeysView.setLineSpacing(spacing);
	}

	public void setRegularKeyBackgroundResource(@DrawableRes int background) {
		mKeysView.setRegularKeyBackground(background);
	}

	public void setRegularKeyTextColor(@Nullable ColorStateList textColor) {
		mKeysView.setRegularKeyTextColor(textColor);
	}

	public void setSpecialKeyTintList(@Nullable ColorStateList tint) {
		mKeysView.setSpecialKeyTintList(tint);
	}

	void setLanguageControlVisibility(boolean visible) {
		mLanguage.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	void setLanguageControlState(boolean isRussianSelected) {
		final @StringRes int text = isRussianSelected ?
				R.string.keyboard_russian_lang : R.string.keyboard_engish_lang;
		mLanguage.setText(text);
	}

	/**
	 * The shared block stays visible while either the caps or the special-symbols button is
	 * visible; each setter reads the other button's current visibility, so the block ends up right
	 * whichever setter runs last.
	 */
	void setCapsControlVisibility(boolean visible) {
		mCapsButton.setVisibility(visible ? View.VISIBLE : View.GONE);

		final int blockVisibility =
				visible || mSpecialSymbolsButton.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE;
		mFirstButtonsBlock.setVisibility(blockVisibility);
	}

	/**
	 * The label is chosen from four strings by uppercase and language flags.
	 */
	void setCapsControlState(boolean isRussianMode, boolean isUppercase) {
		final @StringRes int text = isUppercase ?
				(isRussianMode ? R.string.keyboard_russian_uppercase_charset
						: R.string.keyboard_english_uppercase_charset) :
				isRussianMode ? R.string.keyboard_russian_lowercase_charset
						: R.string.keyboard_english_lowercase_charset;
		mCapsButton.setText(text);
	}

	void setSpecialSymbolsControlVisibility(boolean visible) {
		mSpecialSymbolsButton.setVisibility(visible ? View.VISIBLE : View.GONE);

		final int blockVisibility = visible || mCapsButton.getVisibility() == View.VISIBLE ?
				View.VISIBLE : View.GONE;
		mFirstButtonsBlock.setVisibility(blockVisibility);
	}

	void setKeyboardLayout(@NonNull KeyboardLayout layout) {
		mKeysView.setCharset(layout);
	}

	/**
	 * Only the three button ids wired up in the constructor reach here; any other id throws
	 * AssertionError.
	 */
	private void onButtonClick(@NonNull View view) {
		final int id = view.getId();
		switch (id) {
			case R.id.toggle_caps:
				mPresenter.onCapsButtonClick();
				break;
			case R.id.symbols:
				mPresenter.onSpecialSymbolsButtonClick();
				break;
			case R.id.lang:
				mPresenter.onLanguageButtonClick();
				break;
			default:
				throw new AssertionError();
		}
	}

	@Override
	public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
		if (getFocusedChild() == null) {
			views.add(this);
		} else {
			super.addFocusables(views, direction, focusableMode);
		}
	}

	@Nullable
	@Override
	public View focusSearch(@NonNull View focused, int direction) {
		// It stays NO_ID when no explicit link is set for the direction.
		int nextFocusBack = NO_ID;
		if (direction == FOCUS_UP && getNextFocusUpId() != NO_ID) {
			nextFocusBack = getNextFocusUpId();
		} else if (direction == FOCUS_DOWN && getNextFocusDownId() != NO_ID) {
			nextFocusBack = getNextFocusDownId();
		} else if (direction == FOCUS_LEFT && getNextFocusLeftId() != NO_ID) {
			nextFocusBack = getNextFocusLeftId();
		} else if (direction == FOCUS_RIGHT && getNextFocusRightId() != NO_ID) {
			nextFocusBack = getNextFocusRightId();
		}

		// A result outside the keyboard is overridden only when a link is set for this direction.
		// A link to the keyboard's own id returns null, so focus stays put; any other link makes
		// the parent search again from the whole keyboard rather than from the focused key.
		View result = super.focusSearch(focused, direction);
		if (nextFocusBack != NO_ID && result != null && !isChild(result)) {
			if (nextFocusBack == getId()) {
				result = null;
			} else {
				result = getParent().focusSearch(this, direction);
			}
		}
		return result;
	}

	/**
	 * Checks direct children and the KeysView's keys only, so views nested deeper inside other
	 * children count as outside.
	 */
	private boolean isChild(@NonNull View view) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			if (view == getChildAt(i)) {
				return true;
			}
		}
		final int keysCount = mKeysView.getChildCount();
		for (int i = 0; i < keysCount; i++) {
			if (view == mKeysView.getChildAt(i)) {
				return true;
			}
		}
		return false;
	}
}
