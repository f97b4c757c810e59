/*
 * Java front for the native library "native-lib-main", loaded in a static initializer the first
 * time the class is used. Each public method forwards to a private native counterpart.
 * getSlowFastCommand first writes a watermark image unless the export is a single image, then
 * passes that image's path or null to the native builder.
 */
package com.torrolin.videospeedchanger;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.fennotro.libffmpeg.ExecuteBinaryResponseHandler;
import com.fennotro.libffmpeg.FFmpeg;
import com.torrolin.timelineview.model.SelectorModel;
import com.torrolin.videospeedchanger.video.VideoInfo;

public class JniUtils {

    static {
        // If loading fails, the first use of the class throws an error rather than returning.
        System.loadLibrary("native-lib-main");
    }

    public static String[] getSlowFastCommand(Context context, String videoPath, boolean isMute, long fps, long startTime, long endTime, SelectorModel[] modelArrayList, String outputPath, boolean isVideoLandScape, boolean isSingleImage, String baseTrackImagePath, int rotate, int rotation, long requestedBitrate) {
        String watermarkPath = null;
        if (!isSingleImage) {
            watermarkPath = Watermark.writeImage(context, rotation);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeFile(watermarkPath, options);

            // An empty path from Watermark.writeImage reaches the native builder as null, the same
            // value a single-image export passes.
            if (watermarkPath.isEmpty()) {
                watermarkPath = null;
            }
        }

        return getSlowFastCommandJNI(context, videoPath, isMute, fps, startTime, endTime, modelArrayList, outputPath, isVideoLandScape
                , watermarkPath, requestedBitrate);
    }

    private static native String[] getSlowFastCommandJNI(Context context, String videoPath, boolean isMute, long fps, long startTime, long endTime, SelectorModel[] modelArrayList, String outputPath, boolean isVideoLandScape
            , String path, long requestedBitrate);

    public static FFmpeg printLogJni(final Context context, FFmpeg ffmpeg, final String baseTrackImagePath) {
        return printLogJNI(context, ffmpeg, baseTrackImagePath);
    }


    public static int[] getResizeDimens(final Context context, float bmpWidth, float bmpHeight, float canvasWidth, float canvasHeight) {
        return getResizeDimensJNI(context, bmpWidth, bmpHeight, canvasWidth, canvasHeight);
    }

    private static native int[] getResizeDimensJNI(final Context context, float bmpWidth, float bmpHeight, float canvasWidth, float canvasHeight);

    private static native FFmpeg printLogJNI(final Context context, FFmpeg ffmpeg, final String baseTrackImagePath);

    public static void printCyberLogJni(Context context, VideoInfo videoInfo, FFmpeg ffmpeg, ExecuteBinaryResponseHandler executeBinaryResponseHandler, String output) {
        printCyberLogJNI(context, videoInfo, ffmpeg, executeBinaryResponseHandler, output);
    }

    private static native void printCyberLogJNI(Context context, VideoInfo videoInfo, FFmpeg ffmpeg, ExecuteBinaryResponseHandler executeBinaryResponseHandler, String output);
}
