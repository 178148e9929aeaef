package com.wc.utils;

import android.content.res.Resources;

/**
 * Uses the system resources, so no Context is needed.
 */
public class DisplayUtils {

    /**
     * dp 转 px
     */
    public static int dip2px(float dpValue) {
        // Uses the system density, not a Context's.
        float scale = Resources.getSystem().getDisplayMetrics().density;
        // The +0.5 rounds to the nearest pixel, e.g. 3dp at density 1.5 is 4.5, giving 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
