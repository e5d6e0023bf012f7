/*
 * Draws a white filled triangle with a glow whose colour comes from the resources. The triangle's
 * base runs down the left padding edge and its tip points right at mid-height. Each draw reads the
 * current size and padding again, so the shape follows layout changes without extra calls.
 */
package com.calnovo.videoconference.common.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.calnovo.videoconference.R;

/**
 * Glowing arrow that points right, drawn inside the view's padding.
 */
public class ShineView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public ShineView(Context context) {
        this(context, null);
    }

    public ShineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getWidth() - getPaddingRight();
        int bottom = getHeight() - getPaddingBottom();
        // The glow radius is a quarter of the inner height, and at least 1. An inner height of 40
        // px gives 10; one of 2 px gives 0.5, which becomes 1.
        mPaint.setShadowLayer(Math.max(1, (bottom - top) / 4f), 0, 0,
                getResources().getColor(R.color.menuFragmentTitleShineColor));
        mPath.reset();
        // Top-left, then middle of the right edge, then bottom-left; close joins back to the
        // start.
        mPath.moveTo(left, top);
        mPath.lineTo(right, (top + bottom) / 2f);
        mPath.lineTo(left, bottom);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}
