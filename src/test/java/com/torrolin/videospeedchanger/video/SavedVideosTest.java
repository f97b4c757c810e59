/*
 * Opens the saved-videos screen on a DCIM export folder that holds two videos and a text file. It
 * checks the list order, the durations, the tap, and the long-press options. exportFolder() moves
 * external storage onto the device root and clears FileProvider's cached roots, so content URIs
 * are built for that folder. Each test lays the RecyclerView out by hand before reading its rows,
 * because rows exist as children only after measure and layout.
 */
package com.torrolin.videospeedchanger.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.videospeedchanger.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** "Your creations": the exported videos, opened as MainActivity opens the screen. */
@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File older;
    private File newer;

    /** Makes the export folder DCIM/Video Speed Changer (also for ShareActivityTest). */
    static File exportFolder() throws Exception {
        // The device's storage root holds DCIM; FileProvider keeps the roots it has seen in a static cache.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getParentFile().toPath());
        // sCache is FileProvider's private static field. Clearing it makes the provider read its
        // roots again under the storage directory set above. If the library renames the field,
        // this line throws NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Video Speed Changer");
        // mkdirs returns false when the folder already exists, as it does on a later call, so its
        // result is ignored.
        dir.mkdirs();
        return dir;
    }

    @Before
    public void twoExportedVideos() throws Exception {
        File dir = exportFolder();
        older = new File(dir, "fast_slow_1.mp4");
        newer = new File(dir, "fast_slow_2.mp4");
        Files.write(older.toPath(), new byte[]{1});
        Files.write(newer.toPath(), new byte[]{2});
        // The modification times, in ms, decide the order, and newer must be listed first.
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);
        // Not a video, so it must not be listed; the tests expect two rows.
        Files.write(new File(dir, "notes.txt").toPath(), new byte[]{3});
        // Only the newer file gets a duration: 65000 ms is 1 min 5 s, read back as 00:01:05 on row
        // 0.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(newer)),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
    }

    private SavedVideos open() {
        // The way extra opens the screen as MainActivity does.
        Intent intent = new Intent(app, SavedVideos.class).putExtra("way", "mainActivity");
        return Robolectric.buildActivity(SavedVideos.class, intent).setup().get();
    }

    private static RecyclerView laidOut(SavedVideos activity) {
        RecyclerView list = activity.videoList;
        // Exactly 900 × 1600 px, enough for both rows to be bound as children.
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 1600);
        return list;
    }

    private static AlertDialog options(SavedVideos activity, int position) {
        // the press is taken, so no tap follows it
        assertTrue(laidOut(activity).getChildAt(position).performLongClick());
        // The options dialog is the latest AlertDialog shown.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void listsTheExportedVideosNewestFirstAndATapOpensOne() {
        SavedVideos activity = open();

        RecyclerView list = laidOut(activity);
        assertEquals(list, activity.findViewById(R.id.video_list));
        assertEquals(2, list.getChildCount());
        assertEquals("00:01:05", ((TextView) list.getChildAt(0).findViewById(R.id.txt_duration)).getText().toString());
        assertEquals(View.GONE, activity.emptyText.getVisibility());

        // Row 1 is the older file, because the newest comes first.
        list.getChildAt(1).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(older.getPath(), share.getStringExtra("uri"));
        assertEquals("savedVideos", share.getStringExtra("WhichActivity"));
    }

    @Test
    public void optionsPlayShareAndDeleteThatVideo() {
        SavedVideos activity = open();

        // Item 0 on the newer video plays it. The started intent wraps an ACTION_VIEW in
        // EXTRA_INTENT, with a URI from the app's FileProvider.
        shadowOf(options(activity, 0)).clickOnItem(0);
        Intent play = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(app.getPackageName() + ".provider", play.getData().getAuthority());
        assertEquals(newer.getName(), play.getData().getLastPathSegment());

        // Item 1 on row 1 shares the older video.
        shadowOf(options(activity, 1)).clickOnItem(1);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(older.getName(), stream.getLastPathSegment());

        // Item 2 deletes the newer video. Idling runs the list update, which leaves one row.
        shadowOf(options(activity, 0)).clickOnItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(newer.exists());
        assertEquals(1, laidOut(activity).getChildCount());
    }
}
