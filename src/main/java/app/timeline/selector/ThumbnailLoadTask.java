/*
 * Extracts evenly spaced video frames in the background and feeds them to the timeline's thumbnail
 * strip. doWork opens the clip with MediaMetadataRetriever and reads thumbnailCount, frameInterval
 * and duration from the owning VideoTimelineView. For each index it grabs a frame at index times
 * frameInterval, scaled to width by height, and appends it to the view's thumbnails list, the same
 * list the view's ThumbnailAdapter was built with.
 */
package app.timeline.selector;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.RequiresApi;

import util.async.TaskScheduler;
import util.async.TokenHandler;

public class ThumbnailLoadTask extends TaskScheduler.Task {

    public final Uri uri;
    public final float width;
    public final float height;
    public final VideoTimelineView videoTimeline;

    public ThumbnailLoadTask(VideoTimelineView view, String name, long delay,
                             String tag, Uri uri, float width, float height) {
        super(name, delay, tag);
        this.videoTimeline = view;
        this.uri = uri;
        this.width = width;
        this.height = height;
    }

    @Override
    @RequiresApi(api = 16)
    public void doWork() {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(videoTimeline.context, uri);
            int thumbnailCount = videoTimeline.thumbnailCount;
            for (int i = 0; i < thumbnailCount; i++) {
                Bitmap frame = null;
                if (Build.VERSION.SDK_INT >= 27) {
                    // frameInterval is in microseconds, so index 3 with a 324324 µs interval asks
                    // for 972972 µs.
                    long timeUs = i * videoTimeline.frameInterval;
                    // Clips of 10 000 ms or less ask for the closest frame. Longer clips take the
                    // closest sync frame.
                    if (videoTimeline.duration <= 10000) {
                        frame = mediaMetadataRetriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST, (int) width, (int) height);
                    } else {
                        frame = mediaMetadataRetriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, (int) width, (int) height);
                    }
                    // A closest-frame request can come back null; retrying with the sync option
                    // still tries to fill that slot.
                    if (frame == null) {
                        frame = mediaMetadataRetriever.getScaledFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, (int) width, (int) height);
                    }
                } else {
                    if (videoTimeline.duration <= 10000) {
                        frame = mediaMetadataRetriever.getFrameAtTime(videoTimeline.frameInterval * i, MediaMetadataRetriever.OPTION_CLOSEST);
                    } else {
                        frame = mediaMetadataRetriever.getFrameAtTime(videoTimeline.frameInterval * i, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    }
                    if (frame == null) {
                        frame = mediaMetadataRetriever.getFrameAtTime(i * videoTimeline.frameInterval, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    }
                    if (frame != null) {
                        // Before API 27 the retriever returns full-size frames, so they are scaled
                        // here, without filtering.
                        frame = Bitmap.createScaledBitmap(frame, (int) this.width, (int) this.height, false);
                    }
                }
                // A slot with no frame is skipped, so the list can end up shorter than
                // thumbnailCount.
                if (frame != null) {
                    videoTimeline.thumbnails.add(frame);
                }
                // Posted with zero delay after every index, skipped ones included, so the strip
                // refreshes as frames arrive.
                TokenHandler.postDelayedWithToken("", new Runnable() {
                    @Override public void run() {
                        videoTimeline.thumbnailAdapter.notifyThumbnailsAdded(videoTimeline.thumbnails);
                    }
                }, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error th) {
            // Errors are caught as well, so a failure ends the loop while the finally block still
            // runs.
            th.printStackTrace();
        } finally {
            try {
                // Stays null if the retriever constructor threw.
                if (mediaMetadataRetriever != null) mediaMetadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
