/*
 * Checks the share screen as it is opened after an export: sharing through a chooser, the rating
 * panel with its mail and store links, mute, the more-apps link and going home. The setup puts a
 * file in the export folder and registers its width and height with the metadata shadow. Each test
 * opens a screen through open(), and close() tears down the last one. close() is also called
 * mid-test, to check what a freshly opened screen still remembers.
 */
package com.torrolin.videospeedchanger.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.torrolin.videospeedchanger.MainActivity;
import com.torrolin.videospeedchanger.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The share screen, opened on an exported video as WorkActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); close() tears down only the screen opened last.
     */
    private ActivityController<ShareActivity> controller;
    private File video;

    @Before
    public void exportedVideo() throws Exception {
        video = new File(SavedVideosTest.exportFolder(), "fast_slow_1.mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        // Registered by the file's path, which is the key the shadow looks metadata up by: width
        // 160, then height 120 below.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "160");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getPath()), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "120");
    }

    @After
    public void close() {
        if (controller != null) {
            // Runs the rest of the lifecycle so that a screen opened next in the same test follows
            // a destroyed one.
            controller.pause().stop().destroy();
        }
    }

    private ShareActivity open() {
        // The extras the work screen sends: the source is work, the path is the video, and sound
        // is on.
        Intent intent = new Intent(app, ShareActivity.class).putExtra("WhichActivity", "work")
                .putExtra("uri", video.getPath()).putExtra("isMuted", false);
        controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        return controller.get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void shareSendsAChooserWithAContentUriOfTheFile() throws Exception {
        ShareActivity activity = open();

        click(activity, R.id.lay_share);
        Intent chooser = null;
        // Up to 500 rounds of 10 ms. The chooser may start only after posted work runs, so the
        // loop sleeps, idles and checks again.
        for (int i = 0; i < 500 && chooser == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI from the app's FileProvider rather than a file path, ending in the file's
        // name.
        assertEquals("content", stream.getScheme());
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());
        assertEquals(video.getName(), stream.getLastPathSegment());
    }

    @Test
    public void eachRatingDoesWhatItSays() {
        ShareActivity activity = open();
        assertEquals(View.VISIBLE, visibility(activity, R.id.lay_helpFeedback));

        // Bad hides the instructions, shows the bad panel and colors txt_b green.
        click(activity, R.id.lay_bad);
        assertEquals(View.GONE, visibility(activity, R.id.lay_instructions));
        assertEquals(View.VISIBLE, visibility(activity, R.id.lay_UseBad));
        assertEquals(View.GONE, visibility(activity, R.id.lay_UseGood));
        assertEquals(ContextCompat.getColor(app, R.color.green), ((TextView) activity.findViewById(R.id.txt_b)).getCurrentTextColor());
        // The bad panel's tab opens a mailto to the developer_mail address.
        click(activity, R.id.lay_TabBad);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertTrue(mail.getDataString().startsWith("mailto:" + app.getString(R.string.developer_mail)));

        // Good swaps the panels: the good one shows and the bad one hides.
        click(activity, R.id.lay_good_Hide);
        assertEquals(View.VISIBLE, visibility(activity, R.id.lay_UseGood));
        assertEquals(View.GONE, visibility(activity, R.id.lay_UseBad));
        click(activity, R.id.lay_TabGood);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());

        // Excellent leads to the app's store page.
        click(activity, R.id.lay_excellent);
        assertEquals(View.VISIBLE, visibility(activity, R.id.lay_UseExcellent));
        click(activity, R.id.lay_TabExcelent);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());

        // Coming back from the store, even cancelled, hides the feedback panel and shows the
        // more-apps one.
        shadowOf(activity).receiveResult(store, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, visibility(activity, R.id.lay_helpFeedback));
        assertEquals(View.VISIBLE, visibility(activity, R.id.moreAppAdrel));
        // Closing and reopening shows that the hidden feedback panel outlives this activity
        // instance.
        close();
        assertEquals(View.GONE, visibility(open(), R.id.lay_helpFeedback));
    }

    @Test
    public void muteMoreAppsHomeAndBack() {
        ShareActivity activity = open();

        // Each tap on mute flips the player volume between 0 and 1.
        click(activity, R.id.mute);
        assertEquals(0f, activity.playerHelper.player.getVolume(), 0f);
        click(activity, R.id.mute);
        assertEquals(1f, activity.playerHelper.player.getVolume(), 0f);

        // More opens the developer page named by the dev_name string.
        click(activity, R.id.lay_more);
        assertEquals("https://play.google.com/store/apps/developer?id=" + app.getString(R.string.dev_name),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Home starts MainActivity in a cleared task and finishes this screen.
        click(activity, R.id.btn_home);
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(activity.isFinishing());
    }
}
