package com.calnovo.videoconference.common.utils;

import android.view.View;

/**
 * Grows a view to the given scale while it has focus and shrinks it back when it loses focus.
 * With useDimmer the view is also drawn dimmer while it has no focus.
 */
public class FocusAnimator {
    private static final float DIM_ALPHA = 0.7f;

    private final View mView;
    private final float mScale;
    private final boolean mUseDimmer;
    private final int mDuration;

    public FocusAnimator(View view, float scale, boolean useDimmer, int duration) {
        mView = view;
        mScale = scale;
        mUseDimmer = useDimmer;
        mDuration = duration;
        // Starts in the state that matches the view's focus now.
        animateFocus(view.hasFocus(), true);
    }

    /**
     * @param select    true when the view gained focus
     * @param immediate true to jump to the end state without animation
     */
    public void animateFocus(boolean select, boolean immediate) {
        float scale = select ? mScale : 1f;
        float alpha = select || !mUseDimmer ? 1f : DIM_ALPHA;
        mView.animate().cancel();
        if (immediate) {
            mView.setScaleX(scale);
            mView.setScaleY(scale);
            mView.setAlpha(alpha);
        } else {
            mView.animate().scaleX(scale).scaleY(scale).alpha(alpha).setDuration(mDuration);
        }
    }
}
