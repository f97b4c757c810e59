/*
 * Runs WorkActivity under Robolectric on a real 10 s clip that ffmpeg generates. Because the
 * shadowed media classes don't decode the file, the setup registers its metadata, one 66×50 frame
 * per second and a video track. The tests then drive the timeline with synthetic touches and
 * clicks, and check the parts it creates, their speeds and times, the x/time conversion, and which
 * scrolls get reported to the activity. Each test starts from a fresh activity, and close() tears
 * it down afterwards.
 */
package app.timeline.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.torrolin.timelineview.model.SelectorModel;
import com.torrolin.timelineview.util.JniUtilsTimeline;
import com.torrolin.videospeedchanger.video.WorkActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** WorkActivity's timeline on a 10 s clip: the strip is 10 thumbnails of 66 px, 660 px in all. */
@RunWith(RobolectricTestRunner.class)
public class TimelineViewTest {

    /**
     * Holds the generated clip; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ActivityController<WorkActivity> controller;
    private WorkActivity activity;
    private TimelineView timeline;
    private VideoTimelineView strip;

    @Before
    public void openClip() throws Exception {
        File clip = new File(tmp.getRoot(), "clip.mp4");
        // Needs ffmpeg on the PATH; it renders a 10 s, 320×240, 25 fps test pattern into the
        // temporary folder.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i",
                "testsrc=duration=10:size=320x240:rate=25", "-pix_fmt", "yuv420p", clip.getPath())
                .inheritIO().start();
        // A non-zero exit code fails the setup before any shadow is registered.
        assertEquals(0, ffmpeg.waitFor());
        String path = clip.getPath();
        // The shadow retriever returns these values for this path, and the duration of "10000" ms
        // is what maps onto the 660 px strip.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        DataSource source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(path));
        for (int i = 0; i < 10; i++) {
            // Frames are keyed by time in microseconds (0 s through 9 s) and by the 66×50 scaled
            // size, which gives the ten 66 px thumbnails.
            ShadowMediaMetadataRetriever.addScaledFrame(source, i * 1000000L, 66, 50,
                    Bitmap.createBitmap(66, 50, Bitmap.Config.ARGB_8888));
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createVideoFormat("video/avc", 320, 240), new byte[0]);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkActivity.class)
                .putExtra("videoPath", path);
        // setup() runs the activity through create, start and resume; the path reaches it through
        // the "videoPath" extra.
        controller = Robolectric.buildActivity(WorkActivity.class, intent).setup();
        // Lets work posted during startup run before the test reads the views.
        settle();
        activity = controller.get();
        timeline = activity.timelineView;
        strip = timeline.videoTimelineView;
    }

    @After
    public void close() {
        // The null check covers a setup that failed before the activity was built.
        if (controller != null) controller.pause().stop().destroy();
    }

    private static void settle() {
        // Advances the paused main looper by 100 ms, so delayed posts within that window run as
        // well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A long press at x on the strip; the selector layer begins one handle width before it. */
    private void longPress(float x) {
        // The press lands on the selector layer, so the strip x is shifted by the handle width;
        // the y of topMargin + 10 keeps it inside the strip.
        float layerX = x + strip.handleWidth;
        float y = strip.topMargin + 10;
        long down = SystemClock.uptimeMillis();
        strip.selectorLayer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, layerX, y, 0));
        // Holding past the long-press timeout lets the long-press callback fire before the UP
        // arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        strip.selectorLayer.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, layerX, y, 0));
        settle();
    }

    private SelectorView part(int index) {
        return (SelectorView) strip.selectorLayer.getChildAt(index);
    }

    /** Opens the chosen part's speed list and taps the option at index. */
    private void pickSpeed(SelectorView part, int index) {
        part.speedLayout.performClick();
        settle();
        assertEquals(View.VISIBLE, strip.speedList.getVisibility());
        // The speed list is a RecyclerView, so the option is clicked through its view holder at
        // that adapter position.
        strip.speedList.findViewHolderForAdapterPosition(index).itemView.performClick();
        settle();
    }

    @Test
    public void theStripShowsTheClipsThumbnails() throws Exception {
        // Polls in real time, up to 100 × 20 ms, until the strip holds 10 thumbnails.
        for (int i = 0; i < 100 && strip.thumbnails.size() < 10; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(50);
        settle();
        assertEquals(10, strip.thumbnails.size());
        // Ten 66 px thumbnails make 660 px.
        assertEquals(660, strip.contentWidth);
        assertTrue(strip.thumbnailAdapter.getItemCount() == 10);
    }

    @Test
    public void aLongPressAddsAPartAtNormalSpeedAndEndsTheTutorial() {
        assertTrue(timeline.isTimelineShown());

        // A new part is 60 px wide and centred on the press: 200 gives 170 to 230.
        longPress(200);

        // centred where the finger pressed
        ArrayList<SelectorModel> parts = timeline.getSelectorList();
        assertEquals(1, parts.size());
        assertEquals(170f, parts.get(0).getStart(), 0.01f);
        assertEquals(230f, parts.get(0).getEnd(), 0.01f);
        assertEquals(1f, parts.get(0).getSpeed(), 0);
        // A part added this way starts at speed 1 with the label "Normal".
        assertEquals("Normal", part(0).speedText.getText().toString());
        assertFalse(timeline.isTimelineShown());
        assertFalse(activity.prefs.getBoolean("showTutorial", true));
    }

    @Test
    public void aPickInTheSpeedListSetsTheChosenPartsSpeedAndLabel() {
        longPress(200);

        // Index 6 in the speed list is the 2.0x option.
        pickSpeed(part(0), 6);

        assertEquals(2f, timeline.getSelectorList().get(0).getSpeed(), 0);
        assertEquals("2.0x", part(0).speedText.getText().toString());
        assertEquals(View.GONE, strip.speedList.getVisibility());
    }

    @Test
    public void aSecondPartStopsAtTheFirst() {
        longPress(200);
        // Centred on 150 the part would span 120 to 180; it is cut at 170, where the first part
        // begins.
        longPress(150);
        // Centred on 250 it would start at 220; it starts at 230, the first part's end.
        longPress(250);

        ArrayList<SelectorModel> parts = timeline.getSelectorList();
        assertEquals(3, parts.size());
        assertEquals(120f, parts.get(1).getStart(), 0.01f);
        assertEquals(170f, parts.get(1).getEnd(), 0.01f);
        assertEquals(230f, parts.get(2).getStart(), 0.01f);
        assertEquals(280f, parts.get(2).getEnd(), 0.01f);
    }

    @Test
    public void deleteRemovesOnlyTheChosenPart() {
        longPress(200);
        longPress(300);
        SelectorView first = part(0);
        SelectorView second = part(1);

        // After the second press the second part is the chosen one, so deleting through the first
        // part's button leaves both parts.
        first.deleteButton.performClick();
        assertEquals(2, timeline.getSelectorList().size());

        second.deleteButton.performClick();
        // centred where the finger pressed
        ArrayList<SelectorModel> parts = timeline.getSelectorList();
        assertEquals(1, parts.size());
        assertEquals(170f, parts.get(0).getStart(), 0.01f);
    }

    @Test
    public void thePartsTimesAndSpeedsAreReported() {
        longPress(200);
        // Index 0 in the speed list is 0.5x.
        pickSpeed(part(0), 0);
        longPress(400);

        ArrayList<SelectorModel> parts = timeline.getSelectorList();
        // Times follow x × 10000 / 660 rounded: 170 gives 2575.8, so 2576; 230 gives 3484.8, so
        // 3485; and the part at 400 starts at 370, which gives 5606.
        assertEquals(2576, parts.get(0).getStartTime());
        assertEquals(3485, parts.get(0).getEndTime());
        assertEquals(0.5f, parts.get(0).getSpeed(), 0);
        assertEquals(5606, parts.get(1).getStartTime());
        assertEquals(1f, parts.get(1).getSpeed(), 0);

        assertEquals(0.5f, timeline.getSpeedAtTime(2576), 0);
        assertEquals(0.5f, timeline.getSpeedAtTime(3000), 0);
        // A part's end time is already outside it, so 3485 reads the normal speed.
        assertEquals(1f, timeline.getSpeedAtTime(3485), 0);
        assertEquals(1f, timeline.getSpeedAtTime(1000), 0);
    }

    @Test
    public void timeAndXConvertBothWays() {
        assertEquals(330f, JniUtilsTimeline.getXByTime(activity, 5000, 10000, 660), 0.001f);
        assertEquals(5000, JniUtilsTimeline.getTimeByX(activity, 330f, 10000, 660));
        // Steps of 37 ms cover the whole clip and check that converting to x and back returns the
        // same time.
        for (long t = 0; t <= 10000; t += 37) {
            float x = JniUtilsTimeline.getXByTime(activity, t, 10000, 660);
            assertEquals(t, JniUtilsTimeline.getTimeByX(activity, x, 10000, 660));
        }
        // An x before 0 or past 660 clamps to 0 or 10000 ms, and a time past the duration clamps
        // to 660 px.
        assertEquals(0, JniUtilsTimeline.getTimeByX(activity, -5f, 10000, 660));
        assertEquals(10000, JniUtilsTimeline.getTimeByX(activity, 700f, 10000, 660));
        assertEquals(660f, JniUtilsTimeline.getXByTime(activity, 12000, 10000, 660), 0);
    }

    @Test
    public void onlyTheUsersOwnScrollingIsReported() {
        timeline.setScrollViewPosition(4000);
        // 4000 ms × 660 / 10000 = 264 px; scrolling from code does not change the activity's
        // currentPosition.
        assertEquals(264, timeline.scrollView.getScrollX());
        assertEquals(0, activity.currentPosition);

        // Moving the finger from 250 to 100 scrolls the strip further right, so the reported time
        // goes past 4000.
        drag(250, 100);
        long reported = activity.currentPosition;
        assertEquals(timeline.timeAtX(timeline.scrollView.getScrollX()), reported);
        assertTrue(reported > 4000);

        // With the user-scroll flag cleared, a programmatic scrollTo leaves the reported position
        // unchanged.
        timeline.setScrollByUser(false);
        timeline.scrollView.scrollTo(50, 0);
        assertEquals(reported, activity.currentPosition);
    }

    private void drag(float fromX, float toX) {
        // Offsets y by the scroll view's top and the strip's topMargin so the touches land on the
        // strip.
        float y = timeline.scrollView.getTop() + strip.topMargin + 10;
        long down = SystemClock.uptimeMillis();
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten even MOVE steps, 10 ms apart, take the finger from fromX to toX before the UP at
            // 200 ms.
            float x = fromX + (toX - fromX) * i / 10;
            timeline.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        timeline.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, toX, y, 0));
        settle();
    }
}
