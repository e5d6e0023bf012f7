package com.calnovo.videoconference.common.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.ArrayList;

/**
 * TextView that can glow: each outer shadow added is drawn as one more pass of the text under the
 * plain text.
 */
public class ShineTextView extends AppCompatTextView {
    private final ArrayList<Shadow> mOuterShadows = new ArrayList<>();

    public ShineTextView(Context context) {
        super(context);
    }

    public ShineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShineTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addOuterShadow(float radius, float dx, float dy, int color) {
        mOuterShadows.add(new Shadow(radius, dx, dy, color));
        invalidate();
    }

    public void clearOuterShadows() {
        mOuterShadows.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shadow goes on the paint, not through setShadowLayer, which would invalidate again.
        for (Shadow shadow : mOuterShadows) {
            getPaint().setShadowLayer(shadow.radius, shadow.dx, shadow.dy, shadow.color);
            super.onDraw(canvas);
        }
        getPaint().clearShadowLayer();
        super.onDraw(canvas);
    }

    private static class Shadow {
        final float radius;
        final float dx;
        final float dy;
        final int color;

        Shadow(float radius, float dx, float dy, int color) {
            this.radius = radius;
            this.dx = dx;
            this.dy = dy;
            this.color = color;
        }
    }
}
