/*
 * Static bridge from WorkActivity callers to native routines that work on x positions, times,
 * widths and arrays of SelectorModel ranges. Each public wrapper forwards its arguments to a
 * native method and passes the activity as the Context, so every result comes from the native
 * library loaded by the static block.
 */
package com.torrolin.timelineview.util;

import android.content.Context;

import com.torrolin.timelineview.model.SelectorModel;
import com.torrolin.videospeedchanger.video.WorkActivity;

public abstract class JniUtilsTimeline {
    public static native float[] getLeftRightJNI(Context context, float x, float left, float right, float width, SelectorModel[] models);

    private static native boolean getSpeedAtTimeJNI(Context context, long time, long startTime, long endTime);

    public static native long getTimeByXJNI(Context context, float x, long duration, float width);

    private static native float[] getTrimLeftRightJNI(Context context, float x, boolean isLeft, float offset, float width, SelectorModel[] models);

    private static native float getXByTimeJNI(Context context, long time, long duration, float width);

    static {
        System.loadLibrary("native-lib-timeline");
    }

    public static float[] getLeftRight(WorkActivity workActivity, float x, float left, float right, float width, SelectorModel[] models) {
        return getLeftRightJNI(workActivity, x, left, right, width, models);
    }

    public static float getXByTime(WorkActivity workActivity, long time, long duration, float width) {
        return getXByTimeJNI(workActivity, time, duration, width);
    }

    public static float[] getTrimLeftRight(WorkActivity workActivity, float x, boolean isLeft, float width, SelectorModel[] models) {
        // The offset is fixed at 0.0f, so callers of this wrapper cannot choose the offset that
        // the native method accepts.
        return getTrimLeftRightJNI(workActivity, x, isLeft, 0.0f, width, models);
    }

    public static boolean getSpeedAtTime(WorkActivity workActivity, long time, long startTime, long endTime) {
        return getSpeedAtTimeJNI(workActivity, time, startTime, endTime);
    }

    public static long getTimeByX(WorkActivity workActivity, float x, long duration, float width) {
        return getTimeByXJNI(workActivity, x, duration, width);
    }
}
