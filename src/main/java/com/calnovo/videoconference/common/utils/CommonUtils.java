/*
 * Static helpers for screen and view metrics plus a Gson factory; getGoneViewSize is what the
 * dialog builders in UIUtils use to measure a row container before it has been laid out.
 */
package com.calnovo.videoconference.common.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

import com.google.gson.Gson;

public class CommonUtils {
    /**
     * 获取屏幕的分辨率
     *
     * @param activity 当前context关联的activity
     */
    public static int[] getScreenResolutions(Activity activity) {
        int[] resolutions = new int[2];
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the default display of the activity's window manager, so the result is width then
        // height in pixels for that display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        /*以像素为单位的屏幕宽*/
        resolutions[0] = metrics.widthPixels;
        /*以像素为单位的屏幕高*/
        resolutions[1] = metrics.heightPixels;
        return resolutions;
    }

    /**
     * 获取当前没有显示出的View的宽高
     *
     * @param view 当前View
     * @return 当前View的宽高
     */
    public static int[] getGoneViewSize(View view) {
        int[] wh = new int[2];
        // Both specs are UNSPECIFIED with size 0, so measure() reports the size the view wants
        // with no parent limit, which works even for a view not yet laid out or attached.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        wh[0] = view.getMeasuredWidth();
        wh[1] = view.getMeasuredHeight();
        return wh;
    }

    /**
     * 使用Google的Gson进行解析
     *
     * @return Gson实例
     */
    public static Gson getGson() {
        // Returns a new instance on every call; nothing is cached.
        return new Gson();
    }


}
