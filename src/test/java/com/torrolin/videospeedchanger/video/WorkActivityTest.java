/*
 * Runs the work screen end to end against real ffmpeg and ffprobe processes on the test machine.
 * clip() renders a lavfi clip into the temporary folder, and describe() gives Robolectric's
 * metadata and extractor shadows what a device would read of it. open() starts the screen on the
 * clip, addPart() and setSpeed() shape the timeline, and done() clicks Done, waits for the export
 * service's start intent and runs the service itself. Results are read from the service's
 * broadcasts through reports(), from dialogs, and from ffprobe on the output. await() idles the
 * main looper in a poll loop for up to two minutes, because the export finishes outside the test
 * thread.
 */
package com.torrolin.videospeedchanger.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.timeline.selector.VideoTimelineView;

import com.fennotro.libffmpeg.ExecuteBinaryResponseHandler;
import com.fennotro.libffmpeg.FFmpeg;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.torrolin.timelineview.model.SelectorModel;
import com.torrolin.videospeedchanger.ImageUtils;
import com.torrolin.videospeedchanger.R;
import com.torrolin.videospeedchanger.service.VideoEncodeService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import media.model.SpeedOption;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The work screen: preview, and the export through VideoEncodeService and the real ffmpeg. */
@RunWith(RobolectricTestRunner.class)
public class WorkActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The screen opened by open(), which close() tears down.
     */
    private ActivityController<WorkActivity> controller;

    @After
    public void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Idling after destroy runs what the teardown posted before the next test starts.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String run(String... command) throws Exception {
        // Merging stderr into stdout and reading all of it before waitFor stops the process
        // stalling on a full pipe. A nonzero exit fails the test with that output as the message.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        return output.trim();
    }

    /** Tells Robolectric what a device reads of the clip: metadata and track format. */
    private static void describe(String path, int seconds, int width, int height) {
        // Keyed by the plain path. The values are the duration in ms (seconds × 1000), the given
        // size, a video track and rotation 0.
        int[] keys = {MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO,
                MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION};
        String[] values = {String.valueOf(seconds * 1000), String.valueOf(width), String.valueOf(height), "yes", "0"};
        for (int i = 0; i < keys.length; i++) {
            ShadowMediaMetadataRetriever.addMetadata(path, keys[i], values[i]);
        }
        // One AVC track at 25 fps with no sample bytes, so the extractor reports a format but
        // holds no frames.
        MediaFormat video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        video.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, new byte[0]);
    }

    /** A clip with sound made by ffmpeg; source is a lavfi video source taking width x height. */
    private File clip(int seconds, String source, int width, int height) throws Exception {
        File clip = new File(tmp.getRoot(), "clip.mp4");
        // Video from the lavfi source plus a sine tone of the same length, for example
        // testsrc=duration=6:size=160x120:rate=25. yuv420p is the widely supported pixel format,
        // and ultrafast keeps encoding quick.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", source + "=duration=" + seconds + ":size=" + width + "x" + height
                + ":rate=25", "-f", "lavfi", "-i", "sine=duration=" + seconds, "-pix_fmt", "yuv420p",
                "-preset", "ultrafast", clip.getPath());
        // The same path is described to the shadows, because they don't read the real file.
        describe(clip.getPath(), seconds, width, height);
        return clip;
    }

    private File clip() throws Exception {
        // 6 s of testsrc at 160 × 120.
        return clip(6, "testsrc", 160, 120);
    }

    private WorkActivity open(File clip) {
        controller = Robolectric.buildActivity(WorkActivity.class,
                new Intent(app, WorkActivity.class).putExtra("videoPath", clip.getPath())).setup();
        idle();
        return controller.get();
    }

    /** The selected part's speed, as the speed picker sets it. */
    private static void setSpeed(WorkActivity activity, float speed) {
        VideoTimelineView timeline = activity.timelineView.videoTimelineView;
        // Floats are compared exactly, so a speed that is not among the picker's options changes
        // nothing.
        for (SpeedOption option : timeline.speeds) {
            if (option.speed == speed) {
                timeline.applySpeed(timeline.getSelectedSelector(), option);
            }
        }
        idle();
    }

    /** A part in the middle of the timeline as a long press adds it, set to speed by the picker. */
    private static SelectorModel addPart(WorkActivity activity, float speed) {
        VideoTimelineView timeline = activity.timelineView.videoTimelineView;
        // Selecting at half the content width adds a part in the middle; setSpeed then applies to
        // the selected part.
        timeline.selectAt(timeline.contentWidth / 2f);
        setSpeed(activity, speed);
        // Assumes this is the only part on the timeline.
        return activity.timelineView.getSelectorList().get(0);
    }

    private static <T> T await(Callable<T> condition) throws Exception {
        // Polls for up to 120 s, 20 ms apart, idling the main looper before each check.
        long end = System.currentTimeMillis() + 120_000;
        while (System.currentTimeMillis() < end) {
            idle();
            T value = condition.call();
            // Stops once the value is neither null nor FALSE. A Boolean condition waits for true,
            // and any other condition waits for a non-null value.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(20);
        }
        // Reaching the deadline fails the test.
        throw new AssertionError("timed out");
    }

    /** The export service's start, or null; other services started meanwhile are passed over. */
    private Intent exportStarted() {
        // Each call consumes one recorded start, so the services passed over are gone for later
        // checks. Returns null once the queue is empty.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent() != null
                    && VideoEncodeService.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Done: the probe runs, then the export service starts, run here as the system runs it. */
    private ServiceController<VideoEncodeService> done(WorkActivity activity) throws Exception {
        activity.findViewById(R.id.btn_done).performClick();
        Intent service = await(this::exportStarted);
        // Robolectric only records startService, so creating the service and starting it here with
        // start id 1 runs the export.
        return Robolectric.buildService(VideoEncodeService.class, service).create().startCommand(0, 1);
    }

    /** The export service's broadcasts. */
    private List<Intent> reports() {
        // Must be registered before the export starts, or its earliest broadcasts are missed.
        List<Intent> reports = Collections.synchronizedList(new ArrayList<>());
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reports.add(intent);
            }
        }, new IntentFilter("myBroadcastFastSlow"), Context.RECEIVER_NOT_EXPORTED);
        return reports;
    }

    private static File outputFolder() {
        // The same folder that SavedVideosTest.exportFolder() creates.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Video Speed Changer");
    }

    private static double duration(File file) throws Exception {
        // The container's duration in seconds as bare text, with no header, parsed as a double.
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0",
                file.getPath()));
    }

    private static String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null unless the latest dialog is showing and holds that view, so await keeps polling
        // until it does.
        TextView text = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return text != null ? text.getText().toString() : null;
    }

    @Test
    public void doneExportsThePartAtItsSpeedAndOpensTheShareScreen() throws Exception {
        // A 20 s clip with one part at double speed.
        WorkActivity activity = open(clip(20, "testsrc", 160, 120));
        SelectorModel part = addPart(activity, 2f);
        done(activity);
        // The share screen starts once the export has finished.
        Intent share = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        File output = new File(share.getStringExtra("uri"));
        // Opening the share screen with that intent shows it took the output path.
        ShareActivity shown = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        assertEquals(output.getPath(), shown.path);
        assertEquals(outputFolder().getAbsoluteFile(), output.getParentFile());
        // The part plays in half its length at 2×. For example, a 4 s part gives 20 - 4 / 2 = 18
        // s, which must hold within 0.15 s.
        double partSeconds = (part.getEndTime() - part.getStartTime()) / 1000.0;
        assertEquals(20 - partSeconds / 2, duration(output), 0.15);
        // the probe found the sound, so the export keeps it
        assertEquals("audio", run("ffprobe", "-v", "error", "-select_streams", "a", "-show_entries",
                "stream=codec_type", "-of", "csv=p=0", output.getPath()));
        // The screen ends on the complete text, with a full bar and the process dialog closed.
        assertEquals(app.getString(R.string.process_complete), activity.processText.getText().toString());
        assertEquals(100, activity.progressBar.getProgress());
        assertFalse(activity.processDialog.isShowing());
    }

    @Test
    public void cancelStopsTheServiceAndDeletesThePartialFile() throws Exception {
        // A 30 s 1280 × 720 clip slowed to 0.5× makes a long export that must still be running
        // when cancel is pressed.
        WorkActivity activity = open(clip(30, "color", 1280, 720));
        addPart(activity, 0.5f);
        ServiceController<VideoEncodeService> service = done(activity);
        // Waits until the screen holds the output path; the file must already exist by then.
        File output = new File(await(() -> activity.outputPath));
        assertTrue(output.exists());
        assertTrue(service.get().ffmpeg.running.get());
        activity.processDialog.findViewById(R.id.cancel_service).performClick();
        // Cancel stops the service and removes the partial file at once.
        assertEquals(VideoEncodeService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(output.exists());
        // The session's return code appears only after ffmpeg has exited, and the file must not
        // have come back by then.
        service.destroy();
        await(() -> service.get().ffmpeg.session.getReturnCode());
        assertFalse(output.exists());
        // No share screen follows a cancelled export.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aFailedExportReportsFailedAndShowsTheError() throws Exception {
        WorkActivity activity = open(clip());
        addPart(activity, 2f);
        // a file where the output folder should be: ffmpeg cannot write the output
        outputFolder().getParentFile().mkdirs();
        // createNewFile returns true only if nothing was there, so a file really takes the
        // folder's place.
        assertTrue(outputFolder().createNewFile());
        List<Intent> reports = reports();
        ServiceController<VideoEncodeService> service = done(activity);
        // The error message shows in the dialog's txt view.
        await(() -> app.getString(R.string.error_msg).equals(dialogText(R.id.txt)));
        // The last broadcast reports Failed as its time.
        assertEquals("Failed", reports.get(reports.size() - 1).getStringExtra("time"));
        assertFalse(activity.processDialog.isShowing());
        // The service stops itself after the failure.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void withoutFfmpegDoneSaysTheDeviceIsNotSupported() throws Exception {
        WorkActivity activity = open(clip());
        addPart(activity, 2f);
        // Points ffmpeg at a path with no binary. The property is cleared in finally so that later
        // tests find the real one.
        System.setProperty("ffmpeg.binary", new File(tmp.getRoot(), "missing").getPath());
        try {
            activity.findViewById(R.id.btn_done).performClick();
            // The not-supported text must appear in the dialog's txtapp view.
            await(() -> app.getString(R.string.not_supported).equals(dialogText(R.id.txtapp)));
        } finally {
            System.clearProperty("ffmpeg.binary");
        }
        // No export service was started.
        assertNull(exportStarted());
    }

    /**
     * Builds the VideoInfo the service reads: the title holds the output path, the start and end
     * hold the input and output lengths in ms, and the selectors hold one part.
     */
    private static VideoInfo export(String input, File output, long inputMs, long outputMs, SelectorModel part) {
        VideoInfo info = new VideoInfo();
        info.setPath(input);
        info.setTitle(output.getPath());
        info.setStartTime(inputMs);
        info.setEndTime(outputMs);
        info.setEnabled(true);
        info.setSelectors(new ArrayList<>(Collections.singletonList(part)));
        return info;
    }

    @Test
    public void aFailedHardwareEncoderFallsBackToTheSoftwareOne() throws Exception {
        // the device has a hardware AVC encoder; Debian's ffmpeg has no h264_mediacodec
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        // A hardware AVC encoder with High profile, level 5.1 and flexible YUV 4:2:0 input, so
        // that h264_mediacodec is offered to ffmpeg.
        MediaCodecInfo.CodecProfileLevel level = new MediaCodecInfo.CodecProfileLevel();
        level.profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
        level.level = MediaCodecInfo.CodecProfileLevel.AVCLevel51;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("hw.avc.encoder").setIsEncoder(true)
                .setIsHardwareAccelerated(true).setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder
                        .newBuilder().setMediaFormat(avc).setIsEncoder(true)
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible})
                        .build()).build());
        // A 2 s part from 0 to 2000 ms at 2× shortens the 6 s clip to 6 - 2 / 2 = 5 s, passed
        // below as 6000 and 5000.
        SelectorModel part = new SelectorModel();
        part.setEndTime(2000);
        part.setSpeed(2f);
        File output = new File(outputFolder(), "fallback.mp4");
        List<Intent> reports = reports();
        Robolectric.buildService(VideoEncodeService.class, new Intent(app, VideoEncodeService.class)
                .putExtra("videoInfo", export(clip().getPath(), output, 6000, 5000, part))).create().startCommand(0, 1);
        // Waits for either end, full progress or Failed, so a failure doesn't sit out the whole
        // timeout.
        await(() -> reports.stream().anyMatch(report -> report.getIntExtra("progress", 0) == 100
                || "Failed".equals(report.getStringExtra("time"))));
        // The progress log shows ffmpeg was given h264_mediacodec, yet the export ended without
        // Failed, at the expected 5 s.
        assertTrue(ShadowLog.getLogsForTag("FFmpegPattern_progress").stream()
                .anyMatch(line -> line.msg.contains("h264_mediacodec")));
        assertTrue(reports.stream().noneMatch(report -> "Failed".equals(report.getStringExtra("time"))));
        assertEquals(5.0, duration(output), 0.15);
    }

    /** The service with its ffmpeg run left out: the test feeds the export's handler itself. */
    public static class ProgressService extends VideoEncodeService {
        /**
         * The handler the service would give ffmpeg, kept so the test can feed it lines.
         */
        ExecuteBinaryResponseHandler handler;

        @Override
        public void runCommand(FFmpeg ffmpeg, String[] command, ExecuteBinaryResponseHandler handler) {
            // Nothing runs; only the handler is stored.
            this.handler = handler;
        }
    }

    @Test
    public void progressLinesGiveThePercentAndTheTimeLeft() throws Exception {
        // A 200 s clip that only the shadows know of.
        describe("/clips/long.mp4", 200, 160, 120);
        SelectorModel part = new SelectorModel();
        part.setEndTime(40000);
        part.setSpeed(2f);
        // A 40 s part at 2× shortens 200 s to 200 - 40 / 2 = 180 s of output.
        VideoInfo info = export("/clips/long.mp4", new File(outputFolder(), "long.mp4"), 200000, 180000, part);
        List<Intent> reports = reports();
        ProgressService service = Robolectric.buildService(ProgressService.class,
                new Intent(app, ProgressService.class).putExtra("videoInfo", info)).create().startCommand(0, 1).get();
        // A time of zero gives nothing to estimate from, so the first report asks the user to
        // wait.
        service.handler.onProgress("frame=    1 fps=0.0 q=0.0 size=       0kB time=00:00:00.00 bitrate=N/A speed=N/A");
        // 90.5 s of the 180 s output is 50%. The 89.5 s left at speed 2.0x is 44.75 s, shown as
        // 44s.
        service.handler.onProgress("frame= 2262 fps=452 q=-1.0 size=     256kB time=00:01:30.50 bitrate=23.2kbits/s speed=2.0x");
        idle();
        assertEquals(app.getString(R.string.estimating_time) + "-" + app.getString(R.string.please_wait),
                reports.get(0).getStringExtra("time"));
        assertEquals(50, reports.get(1).getIntExtra("progress", -1));
        assertEquals(app.getString(R.string.estimated_time) + " - 44s", reports.get(1).getStringExtra("time"));
        // 3725 s is 1 h 2 min 5 s, and 150 s at 2× speed is 75 s, or 1 min 15 s.
        assertEquals("1h 02m 05s", service.formatTime(3725f, 1f));
        assertEquals("1m 15s", service.formatTime(150f, 2f));
    }

    @Test
    public void playRunsEachPartAtItsSpeedPauseStopsAndAutoPlayReplays() throws Exception {
        WorkActivity activity = open(clip());
        SelectorModel part = addPart(activity, 2f);
        // Puts the position 50 ms inside the part.
        activity.onTimeChanged(part.getStartTime() + 50);
        View play = activity.findViewById(R.id.play_video);
        play.performClick();
        SimpleExoPlayer player = activity.player.player;
        assertTrue(player.getPlayWhenReady());
        assertEquals(2f, player.getPlaybackParameters().speed, 0f);
        // Seeking 50 ms past the part and running the looper for 100 ms takes playback out of it,
        // where the speed is back to 1×.
        player.seekTo(part.getEndTime() + 50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1f, player.getPlaybackParameters().speed, 0f);
        // A second tap on play pauses.
        play.performClick();
        assertFalse(player.getPlayWhenReady());
        // with auto play a change of the parts plays again
        activity.autoPlayCheck.setChecked(true);
        setSpeed(activity, 0.5f);
        // With auto play on, setting a speed starts playback again.
        assertTrue(player.getPlayWhenReady());
        // Each tap on mute flips the volume between 0 and 1.
        activity.muteButton.performClick();
        assertEquals(0f, player.getVolume(), 0f);
        activity.muteButton.performClick();
        assertEquals(1f, player.getVolume(), 0f);
        // past a minute the time still shows its milliseconds in three digits
        assertEquals("01:05.005", ImageUtils.getTimeString(65005));
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        WorkActivity activity = open(clip());
        activity.findViewById(R.id.icon_back).performClick();
        // No closes the dialog and keeps the screen open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.icon_back).performClick();
        // Yes finishes the screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
