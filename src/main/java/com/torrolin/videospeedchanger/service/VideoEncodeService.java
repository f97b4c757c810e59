/*
 * Runs a video export as a foreground service. onStartCommand reads a VideoInfo from the start
 * intent, builds a custom-layout notification, enters the foreground, and passes the VideoInfo,
 * the ffmpeg instance and a response handler to JniUtils.printCyberLogJni. The handler's callbacks
 * do the rest: progress lines become a percentage and a remaining-time text for the notification
 * and a "myBroadcastFastSlow" broadcast; failure deletes the output and stops; success scans the
 * file, shows completion and ends the process. Fields such as videoPath, videoDuration,
 * notification and notificationManager are shared by these callbacks, so onStartCommand must run
 * before any of them.
 */
package com.torrolin.videospeedchanger.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import export.ExportState;

import app.media.encode.callback.EncodeResultListener;

import com.fennotro.libffmpeg.ExecuteBinaryResponseHandler;
import com.fennotro.libffmpeg.FFmpeg;
import com.torrolin.videospeedchanger.JniUtils;
import com.torrolin.videospeedchanger.MainActivity;
import com.torrolin.videospeedchanger.R;
import com.torrolin.videospeedchanger.video.SavedVideos;
import com.torrolin.videospeedchanger.video.VideoInfo;

import java.io.File;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * As an EncodeResultListener, a false result takes the same path as the handler's onFailure, and a
 * true result does nothing.
 */
public class VideoEncodeService extends Service implements EncodeResultListener {
    public Notification notification;
    public String videoPath;
    public NotificationCompat.Builder notificationBuilder;
    /**
     * Last value parsed from a "speed=" field. It stays in place when a line has none, and onStart
     * resets it to 0.
     */
    public float encodingSpeed = 0.0f;
    /**
     * One id serves startForeground and every notify call, so each update replaces the same
     * notification.
     */
    public int notificationId = 140;
    public String channelId = "my_channel_FastMoSlowMo";
    /**
     * Computed as getEndTime() divided by 1000 and compared against ffmpeg's time= value in
     * seconds. At 0 no progress is ever broadcast.
     */
    public float videoDuration;
    public VideoInfo videoInfo;

    public FFmpeg ffmpeg;

    /**
     * Set true only in onSuccess. When it is still false, onDestroy kills the whole process.
     */
    public boolean encodeDone = false;

    // The export of this service; state 1 lets it claim its output file and start.
    public ExportState exportState = new ExportState();

    // Formats the remaining encode time (remaining media seconds divided by encode speed).
    public final String formatTime(float remaining, float speed) {
        String minutesText;
        // The long cast truncates, so a fraction of a second is dropped. For example, 125 s
        // remaining at speed 2 gives 62.5 s, then 62 s, so hours 0, minutes 1, seconds 2, and the
        // result is "1m 02s".
        long totalSeconds = ((long) ((remaining / speed) * 1000.0f)) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        // Stays "00" when seconds is 0, so 60 s gives "1m 00s" and 0 s gives "00s". Minutes are
        // zero-padded only in the hours form, e.g. 3725 s gives "1h 02m 05s".
        String secondsText = "00";
        if (minutes == 0) {
            minutesText = "00";
        } else {
            if (minutes < 10) {
                minutesText = "0" + minutes;
            } else {
                minutesText = "" + minutes;
            }
        }
        if (seconds != 0) {
            if (seconds < 10) {
                secondsText = "0" + seconds;
            } else {
                secondsText = "" + seconds;
            }
        }
        if (hours > 0) {
            return "" + hours + "h " + minutesText + "m " + secondsText + "s";
        } else if (minutes > 0) {
            return "" + minutes + "m " + secondsText + "s";
        } else {
            return secondsText + "s";
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only by start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        getApplicationContext();
        // The field is handed to JniUtils.printLogJni before it is assigned and then replaced with
        // whatever that call returns. onDestroy relies on it being non-null.
        ffmpeg = JniUtils.printLogJni(this, ffmpeg, "FFMPEG Integration Log");
    }

    public NotificationManager notificationManager;
    public RemoteViews notificationViews;

    @Override
    public void onDestroy() {
        // Cancels any running ffmpeg work before the process may be killed below.
        ffmpeg.cancel();
        if (!encodeDone) {
            // Any destroy before a successful encode, such as after onFailure or onFinish, ends
            // the whole process.
            killApp();
        }
        super.onDestroy();
    }

    public final void killApp() {
        // Ends this process at once, including any activities in it, with no further lifecycle
        // callbacks.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Rewrites the shared notification's contentView with the time text and a 0 to 100 bar, then
     * reposts it. It needs notification and notificationManager from onStartCommand, and any
     * Exception or Error is only printed.
     */
    public void showProgressNotification(String timeText, int progress) {
        try {
            Intent intent = new Intent(this, MainActivity.class);
            // Tapping reopens MainActivity with progress=true. SINGLE_TOP reuses an instance
            // already on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("progress", true);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(intent);
            // Request code 0 with FLAG_UPDATE_CURRENT refreshes one PendingIntent on every call
            // instead of creating new ones.
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(pendingIntent);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.contentView.setImageViewResource(R.id.imagenotileft, R.mipmap.icon);
            notification.contentView.setTextViewText(R.id.text, timeText);
            notification.contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
            // The click target is set on the layout's own view, because the content view is a
            // hand-made RemoteViews.
            notification.contentView.setOnClickPendingIntent(R.id.mainNotifcation, pendingIntent);
            notificationManager.notify(notificationId, notification);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_REDELIVER_INTENT this same intent comes back after a restart. The title
        // doubles as the output file path used for scanning and deletion.
        videoInfo = intent.getParcelableExtra("videoInfo");
        videoPath = videoInfo.getTitle();
        videoDuration = videoInfo.getEndTime() / 1000.0f;

        notificationViews = new RemoteViews(getPackageName(), R.layout.custom_notifiaction);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O. Turning off vibration and sound keeps
        // frequent progress updates silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, getResources().getString(R.string.app_name), importance);
            notificationChannel.enableVibration(false);
            notificationChannel.setVibrationPattern(null);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(this, channelId);
        } else {
            notificationBuilder = new NotificationCompat.Builder(this);
        }

        notificationBuilder.setSmallIcon(R.drawable.ic_notification)
                .setTicker(getString(R.string.app_name))
                .setAutoCancel(true)
                .setOngoing(true)
                .setSound(null)
                .setContent(notificationViews);

        try {
            notification = notificationBuilder.build();
            // After build, contentView is replaced with a fresh copy of the same layout. All later
            // updates write to notification.contentView directly, starting from "processing
            // please wait", a 0 bar and a hidden button.
            notification.contentView = new RemoteViews(getApplicationContext().getPackageName(), R.layout.custom_notifiaction);
            String text = getResources().getString(R.string.processing) + "  " + getResources().getString(R.string.please_wait);
            notification.contentView.setImageViewResource(R.id.imagenotileft, R.mipmap.icon);
            notification.contentView.setTextViewText(R.id.text, text);
            notification.contentView.setProgressBar(R.id.progress_bar, 100, 0, false);
            notification.contentView.setViewVisibility(R.id.buttonNotifyView, View.INVISIBLE);
            notification.contentView.setViewVisibility(R.id.progress_bar, View.VISIBLE);
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }

        startForeground(notificationId, notification);

        ExecuteBinaryResponseHandler executeBinaryResponseHandler = new ExecuteBinaryResponseHandler() {
            @Override
            public void onFailure(String message) {
                Log.d("FFmpegFailed", "" + message);
                // Because 50 is below 100, broadcastProgress also writes "Failed" into the
                // notification.
                sendProgressFrom(VideoEncodeService.this, "Failed", 50);
                if (videoPath != null) {
                    // Removes the partly written output at videoPath.
                    deleteVideoFile(Uri.parse(videoPath));
                }
                stopSelf();
            }

            @Override
            public void onProgress(String line) {
                Log.d("FFmpegPattern_progress", "" + line);
                try {
                    // Parse elapsed time, encode speed and output size from the ffmpeg progress line.
                    Pattern timePattern = Pattern.compile("(?<=time=)[\\d:.]*");
                    Pattern speedPattern = Pattern.compile("(?<=speed=)[+-]?([0-9]*[.])?[0-9]+");
                    Pattern sizePattern = Pattern.compile("(?<=size=)[(\\w+ ?)_]*[kB](\\s|$)");
                    Scanner scanner = new Scanner(line);
                    // A horizon of 0 searches the whole line. The result is null when the line has
                    // no time= field.
                    String timeMatch = scanner.findWithinHorizon(timePattern, 0);
                    Matcher matcher = speedPattern.matcher(line);
                    if (matcher.find()) {
                        String group = matcher.group(0);
                        // For example, "speed=2.5x" matches "2.5".
                        encodingSpeed = Float.parseFloat(group);
                    }
                    Matcher sizeMatcher = sizePattern.matcher(line);
                    // For "size=    1024kB time=...", the match is "    1024kB ". Removing
                    // whitespace and "kB" leaves 1024. A line with no match gives 0.
                    int sizeKb = sizeMatcher.find() ? Integer.parseInt(sizeMatcher.group(0).replaceAll("\\s", "").replaceAll("kB", "")) : 0;
                    if (timeMatch != null && !timeMatch.equals("")) {
                        String[] split = timeMatch.split(":");
                        if (videoDuration != 0.0f) {
                            // For time "00:01:30.50", elapsed is 0*3600 + 1*60 + 30.5 = 90.5 s.
                            // With a 181 s duration, progress is 50.
                            float elapsed = (Integer.parseInt(split[0]) * 3600) + (Integer.parseInt(split[1]) * 60) + Float.parseFloat(split[2]);
                            float progress = (elapsed / videoDuration) * 100.0f;
                            float elapsedAgain = (Integer.parseInt(split[0]) * 3600) + (Integer.parseInt(split[1]) * 60) + Float.parseFloat(split[2]);
                            // abs keeps remaining non-negative once ffmpeg's time passes the
                            // duration.
                            float remaining = Math.abs(videoDuration - elapsedAgain);
                            String formatTime = formatTime(remaining, encodingSpeed);
                            // Until a positive output size is parsed, an "estimating" text
                            // replaces the computed time.
                            if (sizeKb <= 0) {
                                formatTime = getResources().getString(R.string.estimating_time) + "-";
                                formatTime += getResources().getString(R.string.please_wait);
                            } else {
                                formatTime = getResources().getString(R.string.estimated_time) + " - " + formatTime;
                            }
                            // The int cast truncates, so 99.9 becomes 99. Values of 100 or more
                            // skip the notification update.
                            broadcastProgress(formatTime, (int) progress);
                        }
                    }
                } catch (Exception | Error e) {
                    // One unparsable line, such as a time without two colons, is only printed and
                    // does not stop later updates.
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String message) {
                // Set before scanning, so a destroy from here on no longer triggers onDestroy's
                // kill.
                encodeDone = true;
                sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(videoPath))));
                // The scan callback runs later, and the remaining completion steps wait for it.
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        // Removes the foreground notification, then reposts a completion
                        // notification under the same id. It opens SavedVideos with
                        // way=notification and open=false.
                        stopForeground(true);
                        try {
                            Intent intent = new Intent(VideoEncodeService.this, SavedVideos.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("way", "notification");
                            intent.putExtra("open", false);
                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(VideoEncodeService.this);
                            stackBuilder.addParentStack(SavedVideos.class);
                            stackBuilder.addNextIntent(intent);
                            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            notificationBuilder.setContentIntent(pendingIntent);

                            notification.contentView.setTextViewText(R.id.text, getResources().getString(R.string.process_complete));
                            notification.contentView.setProgressBar(R.id.progress_bar, 100, 100, false);
                            notification.contentView.setViewVisibility(R.id.buttonNotifyView, View.VISIBLE);
                            notification.contentView.setViewVisibility(R.id.progress_bar, View.GONE);
                            notification.defaults = Notification.DEFAULT_SOUND;
                            notification.contentView.setOnClickPendingIntent(R.id.mainNotifcation, pendingIntent);
                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                            notificationManager.notify(notificationId, notification);
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                        // Progress 100 reaches the broadcast only, leaving the completion
                        // notification untouched.
                        sendProgressFrom(VideoEncodeService.this, getResources().getString(R.string.process_complete), 100);
                        stopSelf();
                        // The process ends right after stopSelf, even though encodeDone is true.
                        killApp();
                    }
                });
            }

            @Override
            public void onStart() {
                // Clears the speed from any earlier run before new progress lines arrive.
                encodingSpeed = 0.0f;
            }

            @Override
            public void onFinish() {
                // If encodeDone is still false when the service is destroyed, onDestroy kills the
                // process.
                stopSelf();
            }
        };
        exportState.state = 1;
        // Receives the handler built above. Its callbacks are what move the service through
        // progress, failure or success.
        JniUtils.printCyberLogJni(this, videoInfo, ffmpeg, executeBinaryResponseHandler, "FFMPEG Cyber Log Instantiation");
        // If the system kills the service, it is restarted with this last intent, so
        // onStartCommand runs again with the same VideoInfo.
        return START_REDELIVER_INTENT;
    }

    // Runs one ffmpeg command of the export.
    public void runCommand(FFmpeg ffmpeg, String[] command, ExecuteBinaryResponseHandler handler) {
        // Passes the command and handler to ffmpeg.execute, so progress and results arrive through
        // that handler's callbacks.
        ffmpeg.execute(command, handler);
    }

    public void handleEncodeResult(boolean success) {
        if (!success) {
            sendProgressFrom(this, "Failed", 50);
            if (videoPath != null) {
                deleteVideoFile(Uri.parse(videoPath));
            }
            stopSelf();
        }
    }

    public final boolean deleteVideoFile(Uri uri) {
        // A plain path passed through Uri.parse keeps the same path, so both file paths and file
        // URIs work.
        File file = new File(uri.getPath());
        if (file.exists()) {
            boolean deleted = file.delete();
            // After deletion a scan broadcast for the removed file is sent, and the method returns
            // whether delete succeeded. A missing file gives false with no broadcast.
            sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));
            return deleted;
        }
        return false;
    }

    public final void broadcastProgress(String timeText, int progress) {
        // The notification is updated only below 100. Completion and anything at or over 100 go
        // out only as a broadcast.
        if (progress < 100) {
            showProgressNotification(timeText, progress);
        }
        try {
            Intent intent = new Intent("myBroadcastFastSlow");
            intent.putExtra("progress", progress);
            intent.putExtra("max", 100);
            intent.putExtra("time", timeText);
            intent.putExtra("pathVideo", videoPath);
            // The broadcast carries progress, max 100, the time text and videoPath. Exceptions are
            // silently ignored.
            getApplicationContext().sendBroadcast(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Lets the anonymous handler and scan callback reach broadcastProgress through an explicit
     * service reference.
     */
    public static void sendProgressFrom(VideoEncodeService videoEncodeService, String timeText, int progress) {
        videoEncodeService.broadcastProgress(timeText, progress);
    }
}
