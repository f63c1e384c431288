/*
 * Holds static screen metrics and converts sizes from a 1920x1080 landscape reference layout into
 * device pixels and back. initDisplayParams must run before any conversion, because until then
 * both scales are 0.
 */
package com.lordalia.paylib.view;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayHelper {
    private static final String TAG = "DisplayHelper";

    public static double mScalX, mScalY;
    public static float mDensity;

    public static int displayWidth;
    public static int displayHeight;

    public static void initDisplayParams(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // The shorter side is always taken as the height, so a portrait 1080x1920 screen still
        // gives width 1920 and height 1080.
        displayHeight = Math.min(dm.widthPixels,dm.heightPixels );
        displayWidth = Math.max(dm.widthPixels,dm.heightPixels );
        // Scale relative to a 1920x1080 reference layout
        mScalX = displayWidth / 1920.0;
        mScalY = displayHeight / 1080.0;
        mDensity = dm.density;

    }

    /**
     * Truncates toward zero; on a 1280-wide screen the scale is 0.667, so 300 becomes 200.
     */
    public static int int4scalX(int size) {
        return (int) (size * mScalX);
    }

    public static int getTextScaleSize(int size) {

        // Dividing by density gives a size for text units; on 1280x720 with density 2, 48 becomes
        // 48 × 0.667 / 2 = 16.
        return (int) (size * mScalX / mDensity);
    }

    public static int int4scalY(int size) {
        return (int) (size * mScalY);
    }

    /**
     * The inverse of int4scalX; on the same 1280-wide screen, 200 maps back to about 300.
     */
    public static int reScalX(int size) {
        return (int) (size / mScalX);
    }

    public static int reScalY(int size) {
        return (int) (size / mScalY);
    }

}
