/*
 * Checks that a picked video URI holds a video track, resolves content URIs to file paths, or
 * copies the stream into an app-private temp file while reporting progress, and builds and
 * launches the FFmpeg speed-change export. An export runs from executeFastSlowCommand through
 * selectOutputFile and readExportFormat (which relies on readVideoFormatNumber and
 * calculateVideoBitrate) to the native command from JniUtils. supportsHardwareAvc then picks a
 * hardware or a software H.264 variant of that command. The chosen output path is claimed in the
 * service's shared ExportState under its lock before any work starts. The remaining static helpers
 * format times, convert dp to pixels and hand out one shared FFmpeg.instance.
 */
package com.torrolin.videospeedchanger;

import export.ExportState;

import export.ExecuteCallback;

import com.torrolin.timelineview.model.ModelComparator;

import reporting.ErrorReporter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fennotro.libffmpeg.ExecuteBinaryResponseHandler;
import com.fennotro.libffmpeg.FFmpeg;
import com.torrolin.timelineview.model.SelectorModel;
import com.torrolin.videospeedchanger.service.VideoEncodeService;
import com.torrolin.videospeedchanger.video.VideoInfo;
import com.torrolin.videospeedchanger.video_picker.GetVideoProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class ImageUtils {

    /**
     * Folder created under the shared DCIM directory for exported videos.
     */
    public static String DIR_NAME = "Video Speed Changer";


    /**
     * Returns true only when MediaMetadataRetriever reports METADATA_KEY_HAS_VIDEO as "yes". A
     * failure while reading is reported and gives false. A failure while releasing the retriever
     * also forces false, even after a successful read.
     */
    public static boolean checkForValidFiles(Context context, Uri videoUri) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();

        boolean isHasVideo = false;
        try {
            metadataRetriever.setDataSource(context, videoUri);
            // valid only if the file has a video track
            String hasVideo = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            // extractMetadata returns null when the key is absent, so a missing value counts as no
            // video rather than throwing.
            isHasVideo = hasVideo != null && hasVideo.equals("yes");
        } catch (Exception | Error e) {
            ErrorReporter.report(context, e, "Exception");
        } finally {
            try {
                metadataRetriever.release();
            } catch (Exception | Error e) {
                ErrorReporter.report(context, e, "Exception");
                isHasVideo = false;
            }
        }
        return isHasVideo;
    }

    /**
     * The file path of a file: URI, or of a document of the device's storage or media providers;
     * null for any other URI.
     */
    public static String getPath(android.app.Activity activity, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (android.provider.DocumentsContract.isDocumentUri(activity, uri)) {
            // Document IDs have the form "type:rest", so "primary:DCIM/clip.mp4" splits into
            // "primary" and "DCIM/clip.mp4". An ID without a colon gives one element and yields
            // null.
            String[] split = android.provider.DocumentsContract.getDocumentId(uri).split(":");
            if (split.length < 2) {
                return null;
            }
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && "primary".equalsIgnoreCase(split[0])) {
                // For the example ID this returns the external storage directory followed by
                // "/DCIM/clip.mp4".
                return Environment.getExternalStorageDirectory() + File.separator + split[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority()) && "video".equals(split[0])) {
                // A media-provider ID such as "video:42" is resolved by looking up the row with
                // _ID 42 in the external video table and reading its DATA column.
                return queryDataColumn(activity, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        android.provider.MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
            }
        }
        return null;
    }

    /**
     * True for a video shared by the Google Photos app, which has no file path and has to be copied.
     */
    public static boolean isNewGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
    }

    /**
     * The file path that the media store (or another provider) gives for a content URI, or null.
     */
    public static String getVideoPath(android.app.Activity activity, Uri uri) {
        return queryDataColumn(activity, uri, null, null);
    }

    /**
     * Returns the DATA column of the first row matching the selection. It gives null when the
     * provider returns no cursor or no rows, or throws; a thrown exception is reported.
     * Try-with-resources closes the cursor on every path.
     */
    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        try (android.database.Cursor cursor = context.getContentResolver().query(uri,
                new String[]{android.provider.MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            ErrorReporter.report(context, e, "Exception");
        }
        return null;
    }

    /**
     * Copies the stream in 8 KiB chunks into Temp/videotemp under the app's external files
     * directory. Every call reuses and truncates that one file, so only the latest copy survives.
     * Directory or file creation failures are recorded to Crashlytics. A null stream returns null
     * without touching disk; the caller owns and closes the stream.
     */
    private static File createTemporalFileFrom(Context context, InputStream inputStream, GetVideoProgress getVideoProgress)
            throws IOException {

        File targetFile = null;

        if (inputStream != null) {


            int read;
            byte[] buffer = new byte[8 * 1024];

            File pictureDir = context.getExternalFilesDir("Temp");
            if (pictureDir != null) {
                if (pictureDir.exists() || pictureDir.mkdirs()) {
                    File pictureFile = new File(pictureDir.getPath() + File.separator + "videotemp");
                    if (pictureFile.exists() || pictureFile.createNewFile()) {
                        targetFile = pictureFile;
                    } else {
                        Exception exception = new Exception("pictureFile.createNewFile() is false");
                        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                        crashlytics.log("In getFileFromAppSpecificTempDir method");
                        crashlytics.recordException(exception);
                    }
                } else {
                    Exception exception = new Exception("pictureDir.mkdirs() is false");
                    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                    crashlytics.log("In getFileFromAppSpecificTempDir method");
                    crashlytics.recordException(exception);
                }
            } else {
                Exception exception = new Exception("pictureDir is null");
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                crashlytics.log("In getFileFromAppSpecificTempDir method");
                crashlytics.recordException(exception);
            }

            OutputStream out = new FileOutputStream(targetFile);

            // Progress is estimated from how far available() drops below its value before the
            // first read.
            float availableDuringStart = inputStream.available();

            float lastProgressValue = 0;
            while ((read = inputStream.read(buffer)) != -1) {

                float availedAfterRead = inputStream.available();
                float readByte = availableDuringStart - availedAfterRead;

                float readPercent = (readByte / availableDuringStart);

                float v = readPercent * 100;

                float currentProgress = 0;

                // Maps copy progress onto 10–100 so it continues from the 10 reported before the
                // copy. For example, half the bytes read gives 50 * 0.9 + 10 = 55.
                currentProgress = v * .9f;


                currentProgress += 10;


                // Caps progress at 100, since available() estimates can make the computed fraction
                // overshoot.
                if (currentProgress > 100) {
                    currentProgress = 100;
                }

                // report only when the whole percent value changes
                int progressValue = (int) currentProgress;
                if (lastProgressValue != progressValue) {
                    getVideoProgress.onProgress(progressValue);
                    lastProgressValue = progressValue;
                }

                out.write(buffer, 0, read);
            }
            out.flush();

            try {
                out.close();

            } catch (IOException e) {
                e.printStackTrace();
                ErrorReporter.report(context, e, "Exception");
            }
        }

        return targetFile;

    }


    /**
     * Logs the arguments as one space-joined "ffmpeg ..." line, then each argument with its index.
     */
    private void generateCommandForCMD(String[] complexCommand) {
        StringBuilder command = new StringBuilder("ffmpeg ");
        for (String s : complexCommand) {
            command.append(s).append(" ");
        }
        Log.i("CommandOutputbuilder", command + "");

        for (int i = 0; i < complexCommand.length; i++) {
            Log.i("CommandOutput1", i + ".." + ".." + complexCommand[i]);
        }

    }

    /**
     * Reports 10 before opening the stream so the copy's 10–100 range follows on. Returns the temp
     * file's path. Returns null when the URI has no authority or any step fails, with the failure
     * reported. The stream is closed here in finally.
     */
    public static String getPathFromInputStreamUri(Context context, Uri uri, GetVideoProgress getVideoProgress) {
        InputStream inputStream = null;
        String filePath = null;

        if (uri.getAuthority() != null) {
            try {
                getVideoProgress.onProgress(10);
                inputStream = context.getContentResolver().openInputStream(uri);
                File tempFile = createTemporalFileFrom(context, inputStream, getVideoProgress);
                filePath = tempFile.getPath();
            } catch (Exception | Error e) {
                e.printStackTrace();
                ErrorReporter.report(context, e, "Exception");
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ErrorReporter.report(context, e, "Exception");
                }
            }
        }

        return filePath;
    }

    /**
     * Writes into DCIM/DIR_NAME and rewrites videoInfo.outputPath to the chosen file. The context
     * must be a VideoEncodeService; any other context fails through the handler before anything
     * runs.
     */
    public void executeFastSlowCommand(Context context, VideoInfo videoInfo, FFmpeg ffmpeg, ExecuteBinaryResponseHandler executeBinaryResponseHandler) {

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File target = new File(dir, DIR_NAME);

        // Choose a fresh output path when the requested one already exists.
        File outputFile = selectOutputFile(target, new File(videoInfo.outputPath), System.currentTimeMillis());
        videoInfo.outputPath = outputFile.getAbsolutePath();

        if (context instanceof VideoEncodeService) {
            VideoEncodeService service = (VideoEncodeService) context;

            String outputPath = outputFile.getAbsolutePath();
            ExportState exportState = service.exportState;
            // assign the output path only if none has been assigned yet
            synchronized (exportState) {
                // Proceeds only when exportState.state is 1, no output path is stored yet, and the
                // new path is non-empty. Otherwise it returns without calling the handler, so a
                // repeated call for the same export starts nothing.
                if (exportState.state != 1 || exportState.outputPath != null || outputPath == null || outputPath.isEmpty()) {
                    return;
                }
                exportState.outputPath = outputPath;
            }
            service.videoPath = outputPath;

            // The directory is created only after the path has been claimed. If creation fails, a
            // toast is shown and failure is reported to the handler.
            if (!target.exists()) {
                if (!target.mkdirs()) {
                    Toast.makeText(context, context.getResources().getString(R.string.create_dir), Toast.LENGTH_LONG).show();
                    executeBinaryResponseHandler.onFailure("Output directory unavailable");
                    return;
                }

            }
            SelectorModel[] selectorArray = new SelectorModel[videoInfo.selectorModels.size()];

            // With more than one selector, a sorted copy is passed, leaving
            // videoInfo.selectorModels in its original order.
            if (videoInfo.selectorModels.size() > 1) {
                ArrayList<SelectorModel> selectorArrayList = new ArrayList<>(videoInfo.selectorModels);
                Collections.sort(selectorArrayList, new ModelComparator(4));
                selectorArray = selectorArrayList.toArray(selectorArray);
            } else {
                selectorArray = videoInfo.selectorModels.toArray(selectorArray);
            }

            try {
                MediaFormat exportFormat = readExportFormat(videoInfo.videoPath, videoInfo.isVideoLandScape);
                // The bitrate comes from the target format built by readExportFormat and is passed
                // into the native command builder.
                long requestedBitrateLong = exportFormat.getInteger(MediaFormat.KEY_BIT_RATE);
                Log.i("VideoExport", "Requested video bitrate: " + requestedBitrateLong + " bps");
                String[] script = JniUtils.getSlowFastCommand(context, videoInfo.videoPath,
                        !videoInfo.enabled,
                        videoInfo.fps,
                        videoInfo.startTime,
                        videoInfo.endTime,
                        selectorArray,
                        videoInfo.outputPath
                        , videoInfo.isVideoLandScape
                        , videoInfo.isSingleImage
                        , videoInfo.isSingleImage ? null : videoInfo.baseTrackImagePath
                        , videoInfo.rotate
                        , videoInfo.rotation,
                        requestedBitrateLong);

                ArrayList<String> listCommand = new ArrayList<>(Arrays.asList(script));

                // Inserts "-c:v h264_mediacodec" before the final argument, so [..., last] becomes
                // [..., "-c:v", "h264_mediacodec", last].
                listCommand.add(listCommand.size() - 1, "-c:v");
                listCommand.add(listCommand.size() - 1, "h264_mediacodec");
                String[] complexCommand = listCommand.toArray(new String[0]);

                // Because complexCommand is already a separate array, the list can be edited.
                // Index size-2 holds "h264_mediacodec", which becomes "libx264". Then "-preset
                // ultrafast" goes before the final argument, giving [..., "-c:v", "libx264",
                // "-preset", "ultrafast", last].
                listCommand.set(listCommand.size() - 2, "libx264");
                listCommand.add(listCommand.size() - 1, "-preset");
                listCommand.add(listCommand.size() - 1, "ultrafast");
                String[] cpuCommand = listCommand.toArray(new String[0]);

                // On the hardware path, ExecuteCallback receives the software command along with
                // the caller's handler. Without a matching hardware encoder, the software command
                // runs directly with the caller's handler.
                if (supportsHardwareAvc(exportFormat)) {
                    service.runCommand(ffmpeg, complexCommand, new ExecuteCallback(service, executeBinaryResponseHandler, ffmpeg, cpuCommand));
                } else {
                    service.runCommand(ffmpeg, cpuCommand, executeBinaryResponseHandler);
                }
            } catch (Exception | LinkageError e) {
                ErrorReporter.report(context, e, "FFmpeg error");
                executeBinaryResponseHandler.onFailure(e.getMessage());
            }
        } else {
            executeBinaryResponseHandler.onFailure("Video export requires VideoEncodeService");
        }
    }


    /**
     * Builds an AVC MediaFormat from the first video track of the input and throws IOException
     * when there is none. The extractor is released on every path.
     */
    private static MediaFormat readExportFormat(String inputPath, boolean sourceIsLandscape) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(inputPath);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat source = extractor.getTrackFormat(i);
                String mime = source.getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith("video/")) continue;

                int sourceWidth = source.getInteger(MediaFormat.KEY_WIDTH);
                int sourceHeight = source.getInteger(MediaFormat.KEY_HEIGHT);
                // Landscape sources are rounded down to even sizes, so 1921x1081 becomes
                // 1920x1080; portrait sizes are kept as they are.
                int width = sourceIsLandscape ? sourceWidth - sourceWidth % 2 : sourceWidth;
                int height = sourceIsLandscape ? sourceHeight - sourceHeight % 2 : sourceHeight;
                if (width <= 0 || height <= 0) {
                    throw new IOException("Invalid export dimensions");
                }

                double frameRate = readVideoFormatNumber(source, MediaFormat.KEY_FRAME_RATE, 30).doubleValue();
                long sourceBitrate = readVideoFormatNumber(source, MediaFormat.KEY_BIT_RATE, 0).longValue();
                int rotation = readVideoFormatNumber(source, MediaFormat.KEY_ROTATION, 0).intValue();
                // A rotation of 90 or 270 swaps the dimensions, so a 1920x1080 track with rotation
                // 90 gives a 1080x1920 format.
                boolean swapDimensions = Math.abs(rotation % 180) == 90;
                MediaFormat target = MediaFormat.createVideoFormat(
                        MediaFormat.MIMETYPE_VIDEO_AVC,
                        swapDimensions ? height : width,
                        swapDimensions ? width : height);
                target.setFloat(MediaFormat.KEY_FRAME_RATE, Double.isFinite(frameRate) && frameRate > 0 ? (float) frameRate : 30f);
                target.setInteger(MediaFormat.KEY_BIT_RATE,
                        (int) calculateVideoBitrate(width, height, frameRate, sourceBitrate));
                return target;
            }
            throw new IOException("Input has no video track");
        } finally {
            extractor.release();
        }
    }

    /**
     * MediaFormat may store a numeric key as Integer or Float, with frame rate often a float. So
     * this tries getInteger first and falls back to getFloat on ClassCastException. A missing key
     * returns defaultValue boxed as an Integer.
     */
    public static Number readVideoFormatNumber(MediaFormat format, String key, int defaultValue) {
        if (!format.containsKey(key)) return defaultValue;
        try {
            return format.getInteger(key);
        } catch (ClassCastException e) {
            return format.getFloat(key);
        }
    }

    /**
     * On API 29 and above, isHardwareAccelerated decides what counts as hardware. Earlier, any
     * encoder not named with the platform software prefixes "OMX.google." or "c2.android." counts
     * as hardware. Returns true at the first such encoder whose AVC capabilities accept the
     * format. Any RuntimeException while querying gives false, which selects the software command.
     */
    private static boolean supportsHardwareAvc(MediaFormat format) {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
                if (!info.isEncoder()) continue;
                boolean hardware = Build.VERSION.SDK_INT >= 29
                        ? info.isHardwareAccelerated()
                        : !info.getName().startsWith("OMX.google.")
                        && !info.getName().startsWith("c2.android.");
                if (hardware && Arrays.asList(info.getSupportedTypes()).contains(MediaFormat.MIMETYPE_VIDEO_AVC)
                        && info.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC).isFormatSupported(format)) {
                    return true;
                }
            }
        } catch (RuntimeException e) {
            Log.w("VideoExport", "Could not query AVC encoder capabilities", e);
        }
        return false;
    }

    /**
     * Example: 1920x1080 at 30 fps gives 1920*1080*30*0.125 = 7,776,000, which rounds to
     * 7,800,000. With a source bitrate of 5,000,000 the cap becomes 5,000,000 and that is
     * returned. With source 0 the cap stays 25,000,000 and 7,800,000 is returned. Another example:
     * 160x120 at 15 fps estimates 36,000, which rounds to 0, so the floor of 250,000 applies.
     */
    public static long calculateVideoBitrate(int width, int height, double frameRate, long sourceBitrate) {
        double usableFrameRate = Double.isFinite(frameRate) && frameRate > 0 ? frameRate : 30;
        // 0.125 bits per pixel per frame, rounded to 100 kbps and kept between 250 kbps and the source bitrate (max 25 Mbps)
        long estimated = Math.round(width * (double) height * usableFrameRate * 0.125 / 100000d) * 100000L;
        long maxBitrate = sourceBitrate > 0 ? Math.min(25_000_000L, Math.max(250_000L, sourceBitrate)) : 25_000_000L;
        return Math.max(250_000L, Math.min(estimated, maxBitrate));
    }

    /**
     * Returns original unchanged when it does not exist. Otherwise it tries
     * fast_slow_<timestamp>.mp4, then fast_slow_<timestamp+1>.mp4 and so on inside directory, not
     * in original's parent, until a name is free.
     */
    public static File selectOutputFile(File directory, File original, long timestamp) {
        if (!original.exists()) return original;

        long suffix = timestamp;
        while (true) {
            File candidate = new File(directory, "fast_slow_" + suffix++ + ".mp4");
            if (!candidate.exists()) return candidate;
        }
    }


    /**
     * Under one minute gives seconds.millis, so 5250 becomes 05.250. Under an hour gives
     * minutes:seconds.millis, so 125250 becomes 02:05.250. Longer times give
     * hours:minutes:seconds.millis, so 3725250 becomes 01:02:05.250.
     */
    @SuppressLint("DefaultLocale")
    public static String getTimeString(long milliseconds) {
        String secondsPattern = "%02d.%03d";
        String minutesPattern = "%02d:%02d.%03d";
        String hoursPattern = "%02d:%02d:%02d.%03d";

        if (milliseconds < 60000) {
            return String.format(secondsPattern, TimeUnit.MILLISECONDS.toSeconds(milliseconds) %
                            TimeUnit.MINUTES.toSeconds(1),
                    TimeUnit.MILLISECONDS.toMillis(milliseconds) %
                            TimeUnit.SECONDS.toMillis(1));
        } else if (milliseconds < 3600000) {
            return String.format(minutesPattern, TimeUnit.MILLISECONDS.toMinutes(milliseconds) %
                            TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(milliseconds) %
                            TimeUnit.MINUTES.toSeconds(1),
                    TimeUnit.MILLISECONDS.toMillis(milliseconds) %
                            TimeUnit.SECONDS.toMillis(1));
        } else {
            // Hours are not wrapped, and %02d widens as needed, so 360000000 ms gives
            // 100:00:00.000.
            return String.format(hoursPattern, TimeUnit.MILLISECONDS.toHours(milliseconds),
                    TimeUnit.MILLISECONDS.toMinutes(milliseconds) %
                            TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(milliseconds) %
                            TimeUnit.MINUTES.toSeconds(1),
                    TimeUnit.MILLISECONDS.toMillis(milliseconds) %
                            TimeUnit.SECONDS.toMillis(1));
        }

    }

    /**
     * Multiplies by the display density and rounds, so 16 dp at density 2.75 gives 44 px.
     */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Returns the given instance when it is non-null. Otherwise it creates FFmpeg.instance on
     * first need and reuses it afterwards. On an exception it reports and returns whatever ffmpeg
     * held, which may be null.
     */
    public FFmpeg loadFFMpegBinary(Context context, FFmpeg ffmpeg) {

        try {

            if (ffmpeg == null) {
                if (FFmpeg.instance == null) {
                    FFmpeg.instance = new FFmpeg(context);
                }
                ffmpeg = FFmpeg.instance;
            }

            Log.d("video", "ffmpeg : correct Loaded");
        } catch (Exception e) {
            ErrorReporter.report(context, e, "Exception");
        }

        return ffmpeg;
    }
}
