package com.telrovik.trans.text.core;

import android.content.Context;

/**
 * Screen size in pixels and in dp, for sizing the splash ad.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDpWidth(Context context) {
        return getScreenWidth(context) / context.getResources().getDisplayMetrics().density;
    }

    /**
     * Converts a height in pixels to dp.
     */
    public static float getDpHeight(Context context, int height) {
        return height / context.getResources().getDisplayMetrics().density;
    }
}
