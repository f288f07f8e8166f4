package ru.vellanix.proximabox.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Indeterminate progress: an arc turning round the centre of the view. It spins from the start, so
 * making it visible is enough to show progress; while stopped it draws nothing.
 */
public class ProgressWheel extends View {

    private static final int DEFAULT_SIZE_DP = 48;
    private static final int BAR_WIDTH_DP = 4;
    private static final float BAR_SWEEP_DEGREES = 90f;
    private static final long TURN_DURATION_MS = 1000;

    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mCircleBounds = new RectF();
    private final int mDefaultSize;
    private boolean mSpinning = true;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDefaultSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_SIZE_DP, getResources().getDisplayMetrics());
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setColor(Color.WHITE);
        mBarPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BAR_WIDTH_DP, getResources().getDisplayMetrics()));
    }

    public void spin() {
        mSpinning = true;
        invalidate();
    }

    public void stopSpinning() {
        mSpinning = false;
        invalidate();
    }

    public boolean isSpinning() {
        return mSpinning;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content gives a DEFAULT_SIZE_DP wheel; exact or smaller sizes from the layout win.
        setMeasuredDimension(resolveSize(mDefaultSize, widthMeasureSpec), resolveSize(mDefaultSize, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The largest circle that fits inside the padding, with room for the stroke.
        final float inset = mBarPaint.getStrokeWidth() / 2;
        final int contentWidth = w - getPaddingLeft() - getPaddingRight();
        final int contentHeight = h - getPaddingTop() - getPaddingBottom();
        final float diameter = Math.min(contentWidth, contentHeight) - 2 * inset;
        final float left = getPaddingLeft() + (contentWidth - diameter) / 2;
        final float top = getPaddingTop() + (contentHeight - diameter) / 2;
        mCircleBounds.set(left, top, left + diameter, top + diameter);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mSpinning) {
            return;
        }
        // The angle follows the clock, so the speed does not depend on the frame rate.
        final float startAngle = (SystemClock.uptimeMillis() % TURN_DURATION_MS) * 360f / TURN_DURATION_MS;
        canvas.drawArc(mCircleBounds, startAngle, BAR_SWEEP_DEGREES, false, mBarPaint);
        // Asks for the next frame only while drawn, so a hidden or detached wheel costs nothing.
        postInvalidateOnAnimation();
    }
}
