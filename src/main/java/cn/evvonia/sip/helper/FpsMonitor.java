package cn.evvonia.sip.helper;

import android.os.SystemClock;

/**
 * Counts frames and gives the rate of the last whole second measured.
 */
public class FpsMonitor {
    private long mWindowStart = -1;
    private int mFrames;
    private int mFps;

    /**
     * Call once per frame.
     */
    public void updateFrame() {
        long now = SystemClock.elapsedRealtime();
        if (mWindowStart < 0) {
            mWindowStart = now;
        }
        long elapsed = now - mWindowStart;
        // The frames before this one fill the window; this one opens the next.
        if (elapsed >= 1000) {
            mFps = (int) (mFrames * 1000 / elapsed);
            mFrames = 0;
            mWindowStart = now;
        }
        mFrames++;
    }

    /**
     * Frames per second; 0 until a second has been measured.
     */
    public int getFps() {
        return mFps;
    }
}
