/*
 * A horizontal colour bar: the colours of a seed array blend from left to right, and a thumb picks
 * a position on it, 0 to maxPosition. Each change of position, by touch or by
 * setColorBarPosition, tells the listener the position and the colour under the thumb.
 */
package com.aldeza.camera.seekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.aldeza.camera.R;

/**
 * Positions run from 0 to mMaxPosition. The bar's colours come from mColorSeeds, and the thumb's x
 * position and colour are both derived from mColorBarPosition.
 */
public class ColorSeekBar extends View {

    /**
     * The only caller in this class, setColorBarPosition, passes 0 as alphaBarPosition.
     */
    public interface OnColorChangeListener {
        void onColorChangeListener(int colorBarPosition, int alphaBarPosition, int color);
    }

    /**
     * With a single seed, getColor returns that seed for every position.
     */
    private int[] mColorSeeds = {Color.BLACK, Color.WHITE};
    private int mMaxPosition;
    private int mColorBarPosition;
    private OnColorChangeListener mListener;
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorSeekBar);
        // A layout that sets no maxPosition gets 100.
        mMaxPosition = a.getInteger(R.styleable.ColorSeekBar_maxPosition, 100);
        a.recycle();
        mThumbPaint.setColor(Color.WHITE);
    }

    /**
     * Entries of the array resource that are not colours read as black. Clearing the shader makes
     * the next onDraw build a fresh gradient from the new seeds.
     */
    public void setColorSeeds(int arrayRes) {
        TypedArray a = getResources().obtainTypedArray(arrayRes);
        mColorSeeds = new int[a.length()];
        for (int i = 0; i < mColorSeeds.length; i++) {
            mColorSeeds[i] = a.getColor(i, Color.BLACK);
        }
        a.recycle();
        mBarPaint.setShader(null);
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        mListener = listener;
    }

    public int getColorBarPosition() {
        return mColorBarPosition;
    }

    public void setColorBarPosition(int position) {
        // Clamps into range, so with a maximum of 100, 130 becomes 100 and -5 becomes 0; the
        // listener is told even when the position did not change.
        mColorBarPosition = Math.max(0, Math.min(mMaxPosition, position));
        invalidate();
        if (mListener != null) {
            mListener.onColorChangeListener(mColorBarPosition, 0, getColor());
        }
    }

    /**
     * @return the colour at the thumb, blended between the two seeds on either side of it
     */
    private int getColor() {
        // With three seeds, a maximum of 100 and position 75, at = 0.75 × 2 = 1.5, so i = 1 and f
        // = 0.5, halfway between seeds 1 and 2.
        float at = (float) mColorBarPosition / mMaxPosition * (mColorSeeds.length - 1);
        // At the top position, at equals length - 1, for example 2.0 with three seeds; capping i
        // at length - 2 keeps i + 1 in range, giving f = 1 and exactly the last seed.
        int i = Math.min((int) at, mColorSeeds.length - 2);
        if (i < 0) {
            return mColorSeeds[0];
        }
        float f = at - i;
        int from = mColorSeeds[i], to = mColorSeeds[i + 1];
        // Alpha is always 255, so any transparency in the seeds is dropped.
        return Color.argb(255,
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Logger.spec(MeasureSpec.getMode(widthMeasureSpec));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        // The bar is inset by half the view's height at each end, so the thumb circle still fits
        // when it sits at either end.
        float left = getPaddingLeft() + radius, right = getWidth() - getPaddingRight() - radius;
        // The gradient is built once, when the shader is null and the bar has a positive width;
        // onSizeChanged and setColorSeeds clear the shader so that it is rebuilt.
        if (mBarPaint.getShader() == null && right > left) {
            mBarPaint.setShader(new LinearGradient(left, 0, right, 0, mColorSeeds, null, Shader.TileMode.CLAMP));
        }
        // The bar fills the middle half of the height, from a quarter to three quarters, with
        // rounded ends.
        canvas.drawRoundRect(new RectF(left, radius / 2, right, radius * 1.5f), radius / 2, radius / 2, mBarPaint);
        // With left 20, right 220 and position 50 of 100, the thumb is drawn at x = 20 + 200 × 50
        // / 100 = 120.
        float x = left + (right - left) * mColorBarPosition / mMaxPosition;
        canvas.drawCircle(x, radius, radius * 0.9f, mThumbPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mBarPaint.setShader(null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Uses the same insets as onDraw, so a touch maps back to the position drawn
                // there: x = 120 with left 20 and width 200 gives round(100 / 200 × 100) = 50.
                float radius = getHeight() / 2f;
                float left = getPaddingLeft() + radius, width = getWidth() - getPaddingRight() - radius - left;
                // Touches outside the bar give positions out of range, which setColorBarPosition
                // clamps.
                int position = width > 0 ? Math.round((event.getX() - left) / width * mMaxPosition) : 0;
                Logger.i("touch at position " + position);
                setColorBarPosition(position);
                // Returning true for ACTION_DOWN is what keeps the following ACTION_MOVE events
                // coming to this view.
                return true;
        }
        return super.onTouchEvent(event);
    }
}
