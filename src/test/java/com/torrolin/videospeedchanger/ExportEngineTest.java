/*
 * Builds a 6-second test clip with the system ffmpeg binary and asks JniUtils for the command that
 * exports it with two retimed parts. The command runs through the library's FFmpeg runner, and
 * ffprobe checks the output, so both tools must be on the PATH. A Result handler's latch is how
 * the test waits for the asynchronous run to end. The file also covers FFmpeg refusing a second or
 * empty command, and the fit-to-box sizing in getResizeDimens.
 */
package com.torrolin.videospeedchanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.fennotro.libffmpeg.ExecuteBinaryResponseHandler;
import com.fennotro.libffmpeg.FFmpeg;
import com.torrolin.timelineview.model.SelectorModel;

import exceptions.CommandRunningException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The export at the speeds of the parts: JniUtils builds the command, FFmpeg runs it. */
@RunWith(RobolectricTestRunner.class)
public class ExportEngineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Records how a command ended. */
    static class Result extends ExecuteBinaryResponseHandler {
        /**
         * Counted down in onFinish, so waiters are released on success or failure alike.
         */
        final CountDownLatch finished = new CountDownLatch(1);
        /**
         * Volatile so a value written by a callback thread is visible to the test thread once the
         * latch opens.
         */
        volatile boolean success;

        @Override
        public void onSuccess(String s) {
            success = true;
        }

        @Override
        public void onFinish() {
            finished.countDown();
        }
    }

    /**
     * Runs a system tool, asserts it exited with 0 (the tool's output becomes the failure message)
     * and returns its trimmed output.
     */
    private static String run(String... command) throws Exception {
        // Standard error is merged into the output, so ffmpeg's error text appears in any failure.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(output, 0, process.waitFor());
        return output.trim();
    }

    private File clip() throws Exception {
        File clip = new File(tmp.getRoot(), "clip.mp4");
        // A lavfi test pattern (160x120, 25 fps) and a sine tone, both 6 seconds long, give the
        // clip video and audio.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=duration=6:size=160x120:rate=25",
                "-f", "lavfi", "-i", "sine=duration=6", "-pix_fmt", "yuv420p", clip.getPath());
        return clip;
    }

    /**
     * Start and end are in milliseconds, matching the 0-6000 range of the 6-second clip.
     */
    private static SelectorModel part(long start, long end, float speed) {
        SelectorModel model = new SelectorModel();
        model.setStartTime(start);
        model.setEndTime(end);
        model.setSpeed(speed);
        return model;
    }

    private File export(boolean isMute) throws Exception {
        File output = new File(tmp.getRoot(), "out.mp4");
        // Two retimed parts with normal speed around them: 0-2 s at 2x and 3-5 s at 0.5x.
        SelectorModel[] parts = {part(0, 2000, 2f), part(3000, 5000, 0.5f)};
        String[] command = JniUtils.getSlowFastCommand(context, clip().getPath(), isMute, 25, 6000, 7000,
                parts, output.getPath(), true, false, null, 0, 0, 0);
        // The output path must be the last argument of the command.
        assertEquals(output.getPath(), command[command.length - 1]);
        Result result = new Result();
        new FFmpeg(context).execute(command, result);
        // Gives the encode up to two minutes; a timeout fails the test instead of hanging it.
        assertTrue(result.finished.await(120, TimeUnit.SECONDS));
        assertTrue(result.success);
        return output;
    }

    /**
     * With csv=p=0 only the value is printed, for example "7.0" or "audio", and nothing when no
     * stream matches.
     */
    private static String probe(File file, String entries, String streams) throws Exception {
        return run("ffprobe", "-v", "error", "-select_streams", streams, "-show_entries", entries,
                "-of", "csv=p=0", file.getPath());
    }

    @Test
    public void exportRetimesEachPartAndKeepsTheSound() throws Exception {
        File output = export(false);
        // 0-2 s at 2x, 2-3 s, 3-5 s at 0.5x, 5-6 s: 1 + 1 + 4 + 1 seconds
        assertEquals(7.0, Double.parseDouble(probe(output, "format=duration", "v")), 0.15);
        assertEquals("audio", probe(output, "stream=codec_type", "a"));
    }

    @Test
    public void mutedExportHasNoSound() throws Exception {
        File output = export(true);
        assertEquals(7.0, Double.parseDouble(probe(output, "format=duration", "v")), 0.15);
        // A muted export has no audio stream, so ffprobe prints nothing.
        assertEquals("", probe(output, "stream=codec_type", "a"));
    }

    @Test
    public void ffmpegRefusesASecondCommandAndAnEmptyOne() throws Exception {
        FFmpeg ffmpeg = new FFmpeg(context);
        Result result = new Result();
        // A 60-second source into the null muxer keeps the first command running while the second
        // one is tried.
        ffmpeg.execute(new String[]{"-f", "lavfi", "-i", "testsrc=duration=60", "-f", "null", "-"}, result);
        try {
            ffmpeg.execute(new String[]{"-version"}, null);
            fail();
        } catch (Exception e) {
            assertTrue(e instanceof CommandRunningException);
        }
        // Cancelling ends the first command and releases its latch; only then is the empty command
        // tried, so the IllegalArgumentException is not caused by a command still running.
        ffmpeg.cancel();
        assertTrue(result.finished.await(30, TimeUnit.SECONDS));
        try {
            ffmpeg.execute(new String[0], null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void resizeFitsTheBoxKeepingTheRatio() {
        // 1920x1080 in a 1080x800 box is width-bound: 1080 * 1080 / 1920 = 607.5, which becomes
        // 607. 1080x1920 is height-bound: 800 / 1920 * 1080 = 450.
        assertArrayEquals(new int[]{1080, 607}, JniUtils.getResizeDimens(context, 1920, 1080, 1080, 800));
        assertArrayEquals(new int[]{450, 800}, JniUtils.getResizeDimens(context, 1080, 1920, 1080, 800));
    }
}
