/*
 * Draws a playback time label that follows a position along its width: either the current time
 * alone, or the current time, a slash and the total time. An animator drives a value from 0 to 1
 * that accents the current time by scaling it toward the accent size and blending its color toward
 * the accent color. The total time always uses the regular paint. Size and typeface setters feed
 * the paints and the zoom factor, onMeasure and onSizeChanged turn font metrics into the view
 * height and a shared baseline, and onDraw clamps the text inside the view.
 */
package ru.vellanix.proximabox.screens.player.widget.time;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.util.ObjectsCompat;

import ru.vellanix.proximabox.R;

public final class TimeView extends View {

    private static final String SPACE = " ";
    private static final String DIVIDER = "/";

    private static final int ZOOM_IN_DURATION = 300;
    private static final int ZOOM_OUT_DURATION = 200;

    /**
     * Moves mAnimationValue between 0 and 1 for the accent transition, where 0 means no accent;
     * every update redraws.
     */
    private final ValueAnimator mScaleValueAnimator = new ValueAnimator();
    private final Paint mRegularTextPaint = new Paint();
    /**
     * Keeps the regular text size, because the accent size comes from scaling the canvas; its
     * color is set on every draw.
     */
    private final Paint mAccentTextPaint = new Paint();

    private int mRegularTextColor = Color.WHITE;
    private int mAccentTextColor = Color.WHITE;
    private float mRegularTextSize = 10f;
    private float mAccentTextMaxSize = 10f;
    /**
     * Ratio of accent size to regular size; for example, 15 over 10 gives 1.5.
     */
    private float mAccentTextMaxZoom = 1f;
    /**
     * Width of one space in the regular paint, used as the gap on both sides of the slash.
     */
    private int mSpaceWidth;

    /**
     * Fraction of the view width where the label goes; onDraw clamps it, this field does not.
     */
    private float mTimePosition;
    private String mCurrentTimeText;
    private String mTotalTimeText;
    private int mBaseLine;

    private boolean mAccentEnabled;
    private float mAnimationValue = 0f;

    public TimeView(final Context context) {
        this(context, null);
    }

    public TimeView(final Context context, final AttributeSet attrs) {
        this(context, attrs, R.attr.multilineKeyboardViewStyle);
    }

    public TimeView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        processAttrs(context, attrs, defStyleAttr, 0);
    }

    public TimeView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        processAttrs(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init() {
        mScaleValueAnimator.setInterpolator(new DecelerateInterpolator());
        mScaleValueAnimator.addUpdateListener(animation -> {
            mAnimationValue = (Float) animation.getAnimatedValue();
            invalidate();
        });
        mRegularTextPaint.setAntiAlias(true);
        mRegularTextPaint.setTextAlign(Paint.Align.LEFT);
        mRegularTextPaint.setColor(mRegularTextColor);
        mRegularTextPaint.setTextSize(mRegularTextSize);
        mAccentTextPaint.setAntiAlias(true);
        mAccentTextPaint.setTextAlign(Paint.Align.LEFT);
        mAccentTextPaint.setTextSize(mRegularTextSize);
        recalcRegularTextSizes();
        recalcTextZoom();
    }

    @SuppressWarnings("NullableProblems")
    private void processAttrs(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if(attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.TimeView
                    , defStyleAttr, defStyleRes);
            final int length = attributes.getIndexCount();
            // Only attributes that are actually set are visited, and their order does not matter,
            // because each size change recomputes the zoom from both stored sizes.
            for(int i = 0; i < length; ++i) {
                final int attr = attributes.getIndex(i);
                // indices within R.styleable.TimeView
                switch (attr) {
                    case R.styleable.TimeView_accentTextFont -> {
                        int id = attributes.getResourceId(attr, -1);
                        setAccentTextTypeface(ResourcesCompat.getFont(context, id));
                    }
                    case R.styleable.TimeView_regularTextFont -> {
                        int id = attributes.getResourceId(attr, -1);
                        setTextTypeface(ResourcesCompat.getFont(context, id));
                    }
                    case R.styleable.TimeView_accentTextColor -> setAccentTextColor(attributes.getColor(attr, Color.WHITE));
                    case R.styleable.TimeView_regularTextColor -> setTextColor(attributes.getColor(attr, Color.WHITE));
                    case R.styleable.TimeView_accentTextSize -> setAccentTextSize(attributes.getDimension(attr, 0));
                    case R.styleable.TimeView_regularTextSize -> setTextSize(attributes.getDimension(attr, 0));
                }
            }
            attributes.recycle();
        }
    }

    private void recalcRegularTextSizes() {
        // Truncated to whole pixels; this must run after any change to the regular paint's size or
        // typeface.
        mSpaceWidth = (int) mRegularTextPaint.measureText(SPACE);
    }

    private void recalcTextZoom() {
        mAccentTextMaxZoom = mAccentTextMaxSize / mRegularTextSize;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int widthSize = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int regularFontHeight = getFontHeight(mRegularTextPaint);
        final int accentFontHeight = getFontHeight(mAccentTextPaint);
        // The height fits the accent text at full zoom even with no accent active, so the view
        // does not resize while animating. For example, a regular height of 12 and an accent
        // height of 12 at zoom 1.5 give 18.
        final int totalFontHeight = Math.max(regularFontHeight, (int) (accentFontHeight * mAccentTextMaxZoom));
        final int finalHeight = Math.max(getSuggestedMinimumHeight(), totalFontHeight);
        final int heightSize = resolveSizeAndState(finalHeight, heightMeasureSpec, 0);
        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Each baseline leaves room below for its font's descent, with the accent descent scaled
        // by the zoom; the smaller y, higher on screen, wins, so neither descent is clipped.
        final int regularBaseLine = height - mRegularTextPaint.getFontMetricsInt().bottom;
        final int accentBaseLine  = height - (int) (mAccentTextPaint.getFontMetricsInt().bottom * mAccentTextMaxZoom);
        mBaseLine = Math.min(accentBaseLine, regularBaseLine);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Nothing is drawn until a current time is set; a total time alone is not shown.
        if(mCurrentTimeText == null) {
            return;
        }

        final boolean animationMode = mAnimationValue != 0f;
        // Interpolates from 1 to the full zoom: with zoom 1.5 and value 0.5 the scale is 1.25.
        final float scale = ( mAccentTextMaxZoom -1f) * mAnimationValue + 1f;

        int currentTextColor = ColorUtils.blendARGB(mRegularTextColor, mAccentTextColor, mAnimationValue);
        mAccentTextPaint.setColor(currentTextColor);

        // At rest the current time uses the regular paint; the accent paint is used only while the
        // value is non-zero.
        final Paint currentTimePaint = animationMode ? mAccentTextPaint : mRegularTextPaint;
        final int currentTimeTextWidth = (int) currentTimePaint.measureText(mCurrentTimeText);
        final int currentTimeTextWidthZoomed = animationMode? (int) (currentTimeTextWidth * scale) : currentTimeTextWidth;
        final int width = getWidth();
        final int timePosition = (int) (width * mTimePosition);
        if(mTotalTimeText == null) {
            final int widthHalf = currentTimeTextWidthZoomed / 2;
            // Clamps the center so the zoomed text stays inside the view: for width 400, position
            // 0.01 and text 60 wide, the center moves from 4 to 30 and the text starts at x 0.
            final int centerX = Math.min(Math.max(timePosition, widthHalf), width - widthHalf);
            final int x = centerX - widthHalf;

            if(animationMode) {
                canvas.save();
                // Scaling about the text's left edge makes it grow rightward to exactly the zoomed
                // width the clamp allowed for.
                canvas.scale(scale, scale, x, mBaseLine);
            }
            canvas.drawText(mCurrentTimeText, x, mBaseLine, currentTimePaint);
            if(animationMode) {
                canvas.restore();
            }
        } else {
            final int dividerWidth = (int) currentTimePaint.measureText(DIVIDER);
            final int dividerWidthZoomed = animationMode? (int) (dividerWidth * scale) : dividerWidth;

            // The gap shrinks to zero as the accent grows, tightening the scaled block.
            final int space = animationMode? (int) (mSpaceWidth * (1 - mAnimationValue)) : mSpaceWidth;

            final int totalTextWidht = (int) mRegularTextPaint.measureText(mTotalTimeText);
            // The left block is the current time, gap and slash at zoomed width, and the clamp
            // keeps it right of 0 and keeps the gap plus the total time left of the right edge.
            // For width 400, position 0.5, current time 40 wide, slash 6, gap 4 and total 40 with
            // no accent, the slash ends at 200, the current time starts at 150 and the total time
            // at 204.
            final int leftBlockWidth = currentTimeTextWidthZoomed + space + dividerWidthZoomed ;

            // the divider ends at centerX, the total time starts right after it
            final int centerX = Math.min(Math.max(timePosition, leftBlockWidth), width - totalTextWidht - space);
            final int x = centerX - dividerWidth;

            if(animationMode) {
                canvas.save();
                // The pivot at the slash's right end stays fixed, so the scaled slash and current
                // time grow leftward into the reserved room and the total time needs no scaling.
                canvas.scale(scale, scale, centerX, mBaseLine);
            }
            canvas.drawText(DIVIDER, x, mBaseLine, currentTimePaint);
            final int currentTimeX = x - space - currentTimeTextWidth;
            canvas.drawText(mCurrentTimeText, currentTimeX, mBaseLine, currentTimePaint);
            if(animationMode) {
                canvas.restore();
            }
            final int totalTextX = centerX + space;
            canvas.drawText(mTotalTimeText, totalTextX, mBaseLine, mRegularTextPaint );
        }
    }

    public void setCurrentTime(String time) {
        // Unchanged text skips the redraw; ObjectsCompat.equals also treats two nulls as equal.
        if(!ObjectsCompat.equals(mCurrentTimeText, time)) {
            mCurrentTimeText = time;
            invalidate();
        }
    }

    public void setTotalTime(String time) {
        if(!ObjectsCompat.equals(mTotalTimeText, time)) {
            mTotalTimeText = time;
            invalidate();
        }
    }

    public void setTimePosition(float position) {
        if(position != mTimePosition) {
            mTimePosition = position;
            invalidate();
        }
    }

    public void setCurrentTimeAccentEnabled(boolean accentEnabled) {
        if(mAccentEnabled != accentEnabled) {
            mAccentEnabled = accentEnabled;
            final int duration = accentEnabled ? ZOOM_IN_DURATION : ZOOM_OUT_DURATION;

            mScaleValueAnimator.cancel();
            mScaleValueAnimator.setDuration(duration);
            // Both directions run between the current value and the end, so an interrupted
            // transition continues from where it stopped. Enabling runs from the value up to 1;
            // disabling sets the range 0 to the value, and reverse() plays it from the value down
            // to 0.
            final float from = accentEnabled ? mAnimationValue : 0f;
            final float to = accentEnabled ? 1f : mAnimationValue;
            mScaleValueAnimator.setFloatValues(from, to);
            if(mAccentEnabled) {
                mScaleValueAnimator.start();
            } else {
                mScaleValueAnimator.reverse();
            }
            invalidate();
        }
    }

    /**
     * The accent paint gets the same size, because its larger look comes from scaling by the zoom,
     * which is recomputed here along with the space width.
     */
    public void setTextSize(float textSize) {
        mRegularTextSize = textSize;
        mRegularTextPaint.setTextSize(textSize);
        mAccentTextPaint.setTextSize(textSize);
        recalcRegularTextSizes();
        recalcTextZoom();
        // Height depends on font heights and the zoom, so a new layout pass is needed.
        if(!isLayoutRequested()) {
            requestLayout();
        }
    }

    public void setAccentTextSize(float textSize) {
        // Only the zoom changes; the accent paint's own size stays at the regular size.
        mAccentTextMaxSize = textSize;
        recalcTextZoom();
        if(!isLayoutRequested()) {
            requestLayout();
        }
    }

    public void setTextColor(int textColor) {
        mRegularTextColor = textColor;
        mRegularTextPaint.setColor(textColor);
        invalidate();
    }

    public void setAccentTextColor(int textColor) {
        // Stored only; onDraw blends it into the accent paint on every frame.
        mAccentTextColor = textColor;
        invalidate();
    }

    public void setTextTypeface(Typeface typeface) {
        // The typeface changes the metrics and the space width, so both are refreshed and layout
        // is redone.
        mRegularTextPaint.setTypeface(typeface);
        recalcRegularTextSizes();
        if(!isLayoutRequested()) {
            requestLayout();
        }
    }

    public void setAccentTextTypeface(Typeface typeface) {
        // The space width is not recomputed here, since it is measured with the regular paint.
        mAccentTextPaint.setTypeface(typeface);
        if(!isLayoutRequested()) {
            requestLayout();
        }
    }

    private static int getFontHeight(final Paint paint) {
        final Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // Spans from the top metric to the bottom metric, which is at least ascent plus descent,
        // so tall glyphs fit.
        return fm.bottom - fm.top;
    }
}
