package app.timeline.selector;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

import util.async.TaskScheduler;
import util.async.TokenHandler;

/**
 * Decodes one frame per thumbnail slot and appends each frame to the timeline's shared thumbnail
 * list.
 */
public class ThumbnailLoadTask extends TaskScheduler.Task {

    public final Uri uri;
    public final float width;
    public final float height;
    public final VideoTimelineView videoTimeline;

    public ThumbnailLoadTask(VideoTimelineView view, String str, long j,
                             String str2, Uri uri, float f, float f2) {
        super(str, j, str2);
        this.videoTimeline = view;
        this.uri = uri;
        this.width = f;
        this.height = f2;
    }

    @Override
    @RequiresApi(api = 16)
    public void doWork() {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoTimeline.context, uri);
            int thumbnailCount = videoTimeline.thumbnailCount;
            // Frame i is taken at i * frameInterval microseconds. For example, 60 000 ms with 60
            // thumbnails puts one frame every 1 000 000 µs.
            for (int i = 0; i < thumbnailCount; i++) {
                Bitmap createScaledBitmap = null;
                int SDK_INT = Build.VERSION.SDK_INT;
                // getScaledFrameAtTime exists only from API 27. Older devices decode at full size
                // and scale afterwards.
                if (SDK_INT >= 27) {
                    long duration = i * videoTimeline.frameInterval;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(duration);
                    stringBuilder.append("");
                    // Clips of 10 000 ms or less ask for the closest frame (option 3). Longer
                    // clips take the closest sync frame (option 2).
                    if (videoTimeline.duration <= 10000) {
                        createScaledBitmap = mediaMetadataRetriever.getScaledFrameAtTime(duration, 3, (int) width, (int) height);
                    } else {
                        long j = duration;
                        createScaledBitmap = mediaMetadataRetriever.getScaledFrameAtTime(j, 2, (int) width, (int) height);
                    }
                    // If no frame comes back, retry once with the closest sync frame.
                    if (createScaledBitmap == null) {
                        createScaledBitmap = mediaMetadataRetriever.getScaledFrameAtTime(duration, 2, (int) width, (int) height);
                    }
                } else {
                    long j = i;
                    if (videoTimeline.duration <= 10000) {
                        createScaledBitmap = mediaMetadataRetriever.getFrameAtTime(videoTimeline.frameInterval * j, 3);
                    } else {
                        createScaledBitmap = mediaMetadataRetriever.getFrameAtTime(videoTimeline.frameInterval * j, 2);
                    }
                    if (createScaledBitmap == null) {
                        createScaledBitmap = mediaMetadataRetriever.getFrameAtTime(j * videoTimeline.frameInterval, 2);
                    }
                    if (createScaledBitmap != null) {
                        createScaledBitmap = Bitmap.createScaledBitmap(createScaledBitmap, (int) this.width, (int) this.height, false);
                    }
                }
                // A slot whose frame could not be decoded is skipped, so the list can end shorter
                // than thumbnailCount.
                if (createScaledBitmap != null) {
                    videoTimeline.thumbnails.add(createScaledBitmap);
                }
                // The adapter is notified after every frame, not once at the end, so thumbnails
                // appear one by one.
                TokenHandler.postDelayedWithToken("", new Runnable() {
                    @Override public void run() {
                        videoTimeline.thumbnailAdapter.notifyThumbnailsAdded(videoTimeline.thumbnails);
                    }
                }, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error th) {
            th.printStackTrace();
        } finally {
            try {
                if (mediaMetadataRetriever != null) mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
