/*
 * Stand-in for the BubbleSeekBar library's seek bar (this package), which no registry here serves;
 * not the real library. Only what CallActivity uses: the config builder (min, max, progress,
 * track colors, section text) and setProgress. It draws a track from min to max, the part up to
 * the progress in the second track color, a thumb, and with section text the min and max values.
 */
package com.xw.repo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Draws a fixed track from min to max, the span up to the progress in the second track color and a
 * thumb there, with min and max labels below when section text is on; ConfigBuilder starts from
 * the current settings and build() applies them, clamping progress into the new range. It handles
 * no touch and draws no bubble, unlike the library's seek bar, whose thumb the user drags while a
 * bubble shows the value.
 */
public class BubbleSeekBar extends View {
    private float mMin = 0;
    private float mMax = 100;
    private float mProgress = 0;
    private int mTrackColor = Color.GRAY;
    private int mSecondTrackColor = Color.BLUE;
    private boolean mShowSectionText = false;
    private int mSectionTextSizeSp = 14;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConfigBuilder getConfigBuilder() {
        return new ConfigBuilder();
    }

    public int getProgress() {
        return Math.round(mProgress);
    }

    /**
     * Clamped to [min, max].
     */
    public void setProgress(float progress) {
        mProgress = Math.max(mMin, Math.min(mMax, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(dp(240), widthMeasureSpec), resolveSize(dp(48), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = dp(8);
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        float y = getPaddingTop() + radius;
        float fraction = mMax > mMin ? (mProgress - mMin) / (mMax - mMin) : 0;
        float x = left + (right - left) * fraction;

        mPaint.setStrokeWidth(dp(2));
        mPaint.setColor(mTrackColor);
        canvas.drawLine(left, y, right, y, mPaint);
        mPaint.setColor(mSecondTrackColor);
        canvas.drawLine(left, y, x, y, mPaint);
        canvas.drawCircle(x, y, radius, mPaint);

        if (mShowSectionText) {
            mPaint.setColor(mTrackColor);
            mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mSectionTextSizeSp,
                    getResources().getDisplayMetrics()));
            float textY = y + radius + mPaint.getTextSize() + dp(4);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(format(mMin), left, textY, mPaint);
            canvas.drawText(format(mMax), right, textY, mPaint);
        }
    }

    private static String format(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * Collects settings; build() applies them to this seek bar.
     */
    public class ConfigBuilder {
        private float min = mMin;
        private float max = mMax;
        private float progress = mProgress;
        private int trackColor = mTrackColor;
        private int secondTrackColor = mSecondTrackColor;
        private boolean showSectionText = mShowSectionText;
        private int sectionTextSize = mSectionTextSizeSp;

        public ConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public ConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        public ConfigBuilder progress(float progress) {
            this.progress = progress;
            return this;
        }

        public ConfigBuilder trackColor(int color) {
            this.trackColor = color;
            return this;
        }

        public ConfigBuilder secondTrackColor(int color) {
            this.secondTrackColor = color;
            return this;
        }

        public ConfigBuilder showSectionText() {
            this.showSectionText = true;
            return this;
        }

        /**
         * In sp.
         */
        public ConfigBuilder sectionTextSize(int size) {
            this.sectionTextSize = size;
            return this;
        }

        public void build() {
            mMin = min;
            mMax = max;
            mTrackColor = trackColor;
            mSecondTrackColor = secondTrackColor;
            mShowSectionText = showSectionText;
            mSectionTextSizeSp = sectionTextSize;
            setProgress(progress);
        }
    }
}
