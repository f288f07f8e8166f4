/*
 * A vertical leanback grid that shows the reel of KeyboardSymbolView items and turns remote key
 * presses into typed characters. Its own selection listener bolds the selected item and forwards
 * the event to an outside listener. A child-laid-out hook pushes the current background, text
 * color and activated state into each child as it appears. Setting a KeyboardAdapter jumps the
 * selection into the middle of its fake loop. dispatchKeyEvent moves the selection one step on up
 * and down, and on center or enter it reads the selected item's character and calls
 * OnSymbolClickListener.
 */
package ru.vellanix.proximabox.widget.reelkeyboard;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.OnChildLaidOutListener;
import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import ru.vellanix.proximabox.R;

/**
 * Задача KeyboardView - отрисовка символьного ряда
 */
public final class KeyboardView extends VerticalGridView {

    /**
     * Receives the output: onSymbolClick for a typed character, and onBackspaceClick for the
     * delete key or a hardware delete.
     */
    public interface OnSymbolClickListener {

        void onSymbolClick(final char character);

        void onBackspaceClick();
    }

    /**
     * Runs for each child as it is laid out, recycled ones included, so styles set after a view
     * was created still reach every visible item; the views skip the work when the ids are
     * unchanged.
     */
    private final OnChildLaidOutListener mOnChildLaidOutListener = new OnChildLaidOutListener() {
        @Override
        public void onChildLaidOut(final ViewGroup parent, final View view, final int position, final long id) {
            if (view != null && view instanceof KeyboardSymbolView) {
                final KeyboardSymbolView keyboardSymbolView = (KeyboardSymbolView) view;
                keyboardSymbolView.setSymbolBackgroundResource(mSymbolsBackground);
                keyboardSymbolView.setSymbolColorStateResource(mSymbolsStateColor);
                keyboardSymbolView.setActivated(isActivated());
            }
        }
    };

    /**
     * Слушатель изменения символа.
     * Отвечает за стили активного/неактивного элемента
     */
    private final OnChildViewHolderSelectedListener mOnSelectedListener = new OnChildViewHolderSelectedListener() {
        @Override
        public void onChildViewHolderSelected(final RecyclerView parent,
                                              final RecyclerView.ViewHolder view,
                                              final int position,
                                              final int subposition) {
            // Deselects the previous view first so that only one item is bold at a time.
            if (mSelectedView != null) {
                mSelectedView.setSelected(false);
            }
            if (view == null) {
                mSelectedView = null;
                // do not return
            } else if (view.itemView instanceof KeyboardSymbolView) {
                mSelectedView = (KeyboardSymbolView) view.itemView;
                mSelectedView.setSelected(true);
            }
            // Forwards the event after the internal handling, null selections included.
            if (mOnChildViewHolderSelectedListener != null) {
                mOnChildViewHolderSelectedListener.onChildViewHolderSelected(parent, view, position, subposition);
            }
        }
    };

    /**
     * Holds the outside listener set through the overridden setter; the grid's own listener slot
     * keeps mOnSelectedListener.
     */
    private OnChildViewHolderSelectedListener mOnChildViewHolderSelectedListener;

    /**
     * Выбранный в данный момент элемент.
     */
    private KeyboardSymbolView mSelectedView;

    private int mSymbolsBackground;

    private int mSymbolsStateColor;

    private OnSymbolClickListener mOnSymbolClickListener;

    public KeyboardView(final Context context) {
        super(context);
        init(null);
    }

    public KeyboardView(final Context context,
                        final AttributeSet attributeSet) {
        super(context, attributeSet);
        init(attributeSet);
    }

    public KeyboardView(final Context context,
                        final AttributeSet attrs,
                        final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(final AttributeSet attributeSet) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // Calls super directly because the overridden setter only stores an outside listener.
        super.setOnChildViewHolderSelectedListener(mOnSelectedListener);
        setOnChildLaidOutListener(mOnChildLaidOutListener);
        setWindowAlignment(WINDOW_ALIGN_BOTH_EDGE);
        setItemMargin((int) getResources().getDimension(R.dimen.keyboard_symbol_margin));

        setGravity(Gravity.CENTER);
        // With clipToPadding off, items still draw inside the vertical padding added below.
        setClipToPadding(false);

        final int screenPadding = (int) getResources().getDimension(R.dimen.screen_padding);
        setPadding(0, screenPadding, 0, screenPadding);

        if (attributeSet != null) {
            // Attributes are read only when the view is inflated from XML.
            parseAttributes(getContext().obtainStyledAttributes(attributeSet, R.styleable.MultilineKeyboardView));
        }
    }

    @Override
    public void setOnChildViewHolderSelectedListener(final OnChildViewHolderSelectedListener listener) {
        mOnChildViewHolderSelectedListener = listener;
    }

    private void parseAttributes(final TypedArray typedArray) {
        // Reads the styleable's first attribute as a resource id, or 0 when it is missing; recycle
        // then releases the TypedArray as its contract requires.
        setSymbolsBackgroundResource(typedArray.getResourceId(0, 0));
        typedArray.recycle();
    }

    public void setOnSymbolClickListener(final OnSymbolClickListener listener) {
        mOnSymbolClickListener = listener;
    }

    /**
     * Выровнять позицию фокуса по центру заданного View.
     *
     * @param view     Основной элемент View
     * @param animated С анимацией или без
     */
    public void setFocusAlignmentToView(final View view, final boolean animated) {
        final int[] rawY = new int[2];
        view.getLocationOnScreen(rawY);
        final int[] ownY = new int[2];
        getLocationOnScreen(ownY);

        final float measuredHeight = getMeasuredHeight();
        // Before measurement the height is 0, so nothing is set rather than dividing by zero.
        if (measuredHeight == 0) {
            return;
        } else {
            // This is the vertical center of the view relative to this view's top, as a percentage
            // of this view's height. Example: top 300, height 100, this height 1000 gives
            // (300 + 50) / 1000 * 100 = 35.
            final float offsetPercent = ((float) (rawY[1] - ownY[1]) + view.getHeight() / 2f) / measuredHeight * 100f;

            if (animated) {
                // Animates through the setWindowAlignmentOffsetPercent setter, which
                // ObjectAnimator finds by the property name.
                final ObjectAnimator objectAnimator =
                        ObjectAnimator.ofFloat(this, "windowAlignmentOffsetPercent",
                                getWindowAlignmentOffsetPercent(), offsetPercent);
                objectAnimator.start();
            } else {
                setWindowAlignmentOffsetPercent(offsetPercent);
            }
        }
    }

    public void setSymbolsBackgroundResource(final int backgroundResId) {
        // Stored even when 0, so children laid out later receive it through
        // mOnChildLaidOutListener; only nonzero ids are applied to existing children right away.
        mSymbolsBackground = backgroundResId;

        if (mSymbolsBackground == 0) {
            return;
        }

        for (int childIndex = 0; childIndex < getChildCount(); childIndex++) {
            final View view = getChildAt(childIndex);

            if (view != null) {
                view.setBackgroundResource(backgroundResId);
            }
        }
    }

    @Override
    public void setAdapter(final RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        // Selects a position in the middle of the large looped range so the reel can scroll both
        // ways; a finite KeyboardAdapter gives 0.
        if (adapter instanceof KeyboardAdapter) setSelectedPosition(((KeyboardAdapter) adapter).getFakeLoopFirstPosition());
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                // Up and down key-downs are consumed here and never reach super; the bounds keep
                // the selection between 0 and item count minus one, which in infinite mode is
                // Integer.MAX_VALUE - 1.
                if (getSelectedPosition() > 0) {
                    setSelectedPositionSmooth(getSelectedPosition() - 1);
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (getSelectedPosition() < getAdapter().getItemCount() - 1) {
                    setSelectedPositionSmooth(getSelectedPosition() + 1);
                }
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                // Nothing is typed without both a listener and a selected view; these keys then
                // also reach super.
                if (mOnSymbolClickListener != null && mSelectedView != null) {
                    final char character = mSelectedView.getCurrentCharacter();
                    // 0x7F is the delete key's typed value, and 0 means the view has no symbol, so
                    // 0 is ignored.
                    if (character == 0x7F) {
                        mOnSymbolClickListener.onBackspaceClick();
                    } else if (character > 0) {
                        mOnSymbolClickListener.onSymbolClick(character);
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                if (mOnSymbolClickListener != null) mOnSymbolClickListener.onBackspaceClick();
            } else if (event.getKeyCode() >=  KeyEvent.KEYCODE_0 && event.getKeyCode() <= KeyEvent.KEYCODE_9) {
                // Number keys type the character the event maps to, without moving the reel.
                if (mOnSymbolClickListener != null) mOnSymbolClickListener.onSymbolClick((char) event.getUnicodeChar());
            }
            Log.e("KEYCODE", event.toString());
        }

        // Every event reaches the grid's default handling except key-downs of up and down.
        return super.dispatchKeyEvent(event);
    }
}
