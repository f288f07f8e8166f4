/*
 * Shows a fixed-width field of COUNT digits, starting as "000", and edits it directly from key
 * events. Digit keys shift a new digit in at the right and drop the oldest; DEL shifts right and
 * pads a zero on the left, so the length stays COUNT. Each accepted key restarts one shared
 * delayed callback, and once keys stop for END_INPUT_DELAY_MS the listener receives the current
 * text. cancelCallback drops a pending callback.
 */
package ru.vellanix.proximabox.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import ru.vellanix.proximabox.R;

public class NumbersView extends FontTextView {

    /**
     * Quiet time in milliseconds after the last accepted key before the listener is told input has
     * ended.
     */
    private static final int END_INPUT_DELAY_MS = 1500;
    private static final int COUNT = 3;

    private OnEndInputListener mListener;
    /**
     * Reads the text when it fires, not when it was posted, so the listener gets the value after
     * the latest key.
     */
    private final Runnable mEndInputCallback = new Runnable() {
        @Override
        public void run() {
            if(mListener != null) {
                mListener.onEndInput(String.valueOf(getText()));
            }
        }
    };

    public NumbersView(Context context) {
        super(context);
        init();
    }

    public NumbersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NumbersView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnEndInputListener(OnEndInputListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first down event of a press counts; key-up and auto-repeat events are consumed
        // below without editing.
        final boolean actionDown = event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0;
        final int keyCode = event.getKeyCode();
        if(keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
            if(actionDown) {
                // Removing before posting leaves at most one pending callback, so a burst of keys
                // yields a single onEndInput.
                removeCallbacks(mEndInputCallback);
                postDelayed(mEndInputCallback, END_INPUT_DELAY_MS);

                // Keep only the last COUNT digits: drop the oldest one before appending
                if(length() == COUNT) {
                    final Editable editable = getEditableText();
                    if(editable != null) {
                        // Trace: "000" then key 4 gives "00" plus "4" = "004"; then key 2 gives
                        // "042".
                        editable.delete(0, 1);
                    }
                }
                append(Character.toString((char) event.getUnicodeChar()));
            }

            // Returning true for digit up and repeat events too keeps them from reaching the
            // superclass.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Trace: "042" becomes "04", then "004"; the length check skips an empty field.
            if(actionDown && length() > 0) {
                removeCallbacks(mEndInputCallback);
                postDelayed(mEndInputCallback, END_INPUT_DELAY_MS);

                // Remove the last digit and pad with a leading zero
                final Editable editable = getEditableText();
                if(editable != null) {
                    editable.delete(length() - 1, length());
                    editable.insert(0, Character.toString('0'));
                }
            }

            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Lets the owner stop a pending onEndInput.
     */
    public void cancelCallback() {
        removeCallbacks(mEndInputCallback);
    }

    private void init() {
        // The EDITABLE buffer type lets getEditableText return a buffer for the in-place edits in
        // dispatchKeyEvent.
        setText(StringUtils.repeat("0", COUNT), TextView.BufferType.EDITABLE);

        setBackground(null);
        setSingleLine(true);
        setFontFamily(R.font.roboto_thin);
        setTextSize(100);
        setTextColor(getResources().getColor(R.color.accent_color));
    }

    public interface OnEndInputListener {
        void onEndInput(String value);
    }
}
