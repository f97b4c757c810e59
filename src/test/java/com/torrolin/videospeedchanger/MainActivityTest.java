/*
 * Drives MainActivity end to end. A picked video goes through the system chooser, its file path
 * comes from a provider on the "media" authority, and whether it holds video comes from
 * ShadowMediaMetadataRetriever. Content under the photos app's authority is first copied to a
 * temporary file. Other tests cover the navigation buttons, the exit dialog and the
 * storage-permission dialog. The export tests have the activity manager report VideoEncodeService
 * as running and then send "myBroadcastFastSlow" broadcasts, whose extras drive the progress bar,
 * the view button and cancelling.
 */
package com.torrolin.videospeedchanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.torrolin.videospeedchanger.billing.PremiumActivity;
import com.torrolin.videospeedchanger.service.VideoEncodeService;
import com.torrolin.videospeedchanger.video.SavedVideos;
import com.torrolin.videospeedchanger.video.WorkActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** The main screen: picking a video, its buttons and a running export. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The media store: gives the file path of a picked video. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so a test can change the answer between picks without reaching the provider
         * instance; a null path gives a row holding null.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void grantStorage() {
        // Storage is granted before each test; the permission test denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Runs queued main-thread work, such as activity results and broadcast receivers.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity open() {
        // Built with no intent and taken through setup, so any permission dialog or service check
        // has already happened.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void isVideo(String path) {
        // Makes the metadata retriever report video for the file URI of this path; a path without
        // this entry fails the video check, as the error test shows.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(app, Uri.fromFile(new File(path))),
                MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
    }

    /** Taps "select video", answers the system picker with the given video and returns what opens next. */
    private Intent pick(MainActivity activity, Uri video) {
        // The activity starts a chooser that wraps its ACTION_PICK intent in EXTRA_INTENT.
        activity.selectVideoLayout.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The result has to be delivered against the chooser intent, since that is the one started
        // for a result.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(video));
        idle();
        // Null when the pick led to a dialog instead of a new screen.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt)).getText().toString();
    }

    @Test
    public void pickedVideoOpensWorkActivityWithItsPath() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.path = "/sdcard/DCIM/Camera/clip.mp4";
        isVideo(MediaStoreProvider.path);

        // The row id in the URI does not matter, since the provider ignores the URI.
        Intent next = pick(open(), Uri.parse("content://media/external/video/media/7"));

        assertEquals(WorkActivity.class.getName(), next.getComponent().getClassName());
        // The resolved path is handed on as "videoPath".
        assertEquals(MediaStoreProvider.path, next.getStringExtra("videoPath"));
    }

    @Test
    public void unreadableOrUnknownVideoShowsTheErrorDialog() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // A path without video metadata gives the file error, and the dialog's download button
        // stays hidden.
        MediaStoreProvider.path = "/sdcard/Download/notes.txt";
        MainActivity activity = open();

        assertEquals(null, pick(activity, Uri.parse("content://media/external/video/media/8")));
        assertEquals(app.getString(R.string.video_file_error), dialogText());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btn_download).getVisibility());

        // A query row holding null gives the general error message instead.
        MediaStoreProvider.path = null;
        assertEquals(null, pick(activity, Uri.parse("content://media/external/video/media/9")));
        assertEquals(app.getString(R.string.error_msg), dialogText());
    }

    @Test
    public void googlePhotosVideoIsDownloadedFirst() throws Exception {
        // Content under this authority is copied to a local file before use, and a dialog with a
        // download button is shown first.
        Uri photos = Uri.parse("content://com.google.android.apps.photos.contentprovider/0/1/video.mp4");
        byte[] bytes = {1, 2, 3, 4, 5};
        // The content resolver serves these five bytes for this URI.
        shadowOf(app.getContentResolver()).registerInputStream(photos, new ByteArrayInputStream(bytes));
        // The copy lands in Temp/videotemp under the external files directory; it is registered as
        // video so the check after copying passes.
        String copy = new File(app.getExternalFilesDir("Temp"), "videotemp").getPath();
        isVideo(copy);
        MainActivity activity = open();

        assertEquals(null, pick(activity, photos));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_download).performClick();
        Intent next = null;
        // The copy finishes off the main thread, so the loop polls up to 500 times, 10 ms apart
        // (about 5 seconds), idling each time so the follow-up on the main thread can run.
        for (int i = 0; i < 500 && next == null; i++) {
            Thread.sleep(10);
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }

        assertEquals(WorkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(copy, next.getStringExtra("videoPath"));
        // The copy must match the source byte for byte.
        assertArrayEquals(bytes, Files.readAllBytes(new File(copy).toPath()));
    }

    @Test
    public void buttonsOpenTheirScreensAndBackAsksBeforeLeaving() {
        MainActivity activity = open();

        activity.yourCreationLayout.performClick();
        Intent saved = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedVideos.class.getName(), saved.getComponent().getClassName());
        // "way" tells SavedVideos it was opened from the main screen.
        assertEquals("mainActivity", saved.getStringExtra("way"));

        activity.privacyButton.performClick();
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(app.getString(R.string.privacy_policy_link), privacy.getDataString());

        activity.premiumButton.performClick();
        assertEquals(PremiumActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        // Back first asks in a dialog instead of leaving.
        assertTrue(exit.isShowing());
        // Answering No only closes the dialog.
        exit.findViewById(R.id.btn_no).performClick();
        assertFalse(exit.isShowing());
    }

    @Test
    public void storagePermissionDialogAsksThenOffersTheSettings() {
        // Denied before open(), so the permission dialog shows while the activity starts.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = open();

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first dialog hides the settings button; OK asks for the permissions with request
        // code 100.
        assertEquals(View.GONE, dialog.findViewById(R.id.settings).getVisibility());
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        // an interrupted request comes back with no results
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);

        // A real denial brings up the dialog again, this time with the settings button shown.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        View settings = ShadowDialog.getLatestDialog().findViewById(R.id.settings);
        assertEquals(View.VISIBLE, settings.getVisibility());
        settings.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        // The settings button opens this app's details page, named by its package URI.
        assertEquals("package:" + app.getPackageName(), next.getDataString());
    }

    private MainActivity openWhileExporting() {
        // A running-service entry for VideoEncodeService makes the activity start in export mode:
        // progress shown, video selection hidden.
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, VideoEncodeService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
        MainActivity activity = open();
        assertEquals(View.VISIBLE, activity.processLayout.getVisibility());
        assertEquals(View.GONE, activity.selectVideoLayout.getVisibility());
        return activity;
    }

    /**
     * Sends the export progress broadcast with max fixed at 100, then idles so the receiver runs
     * before the test checks the views.
     */
    private void broadcast(int progress, String time, String path) {
        app.sendBroadcast(new Intent("myBroadcastFastSlow").putExtra("progress", progress)
                .putExtra("max", 100).putExtra("time", time).putExtra("pathVideo", path));
        idle();
    }

    @Test
    public void exportBroadcastShowsProgressThenTheViewButton() {
        MainActivity activity = openWhileExporting();

        broadcast(40, "00:12", "/sdcard/DCIM/Video Speed Changer/fast_slow_1.mp4");
        assertEquals(40, activity.progressBar.getProgress());
        assertEquals("00:12", activity.progressText.getText().toString());

        // At 100 with the completion text, the service button changes to the view icon.
        broadcast(100, app.getString(R.string.process_complete), "/sdcard/DCIM/Video Speed Changer/fast_slow_1.mp4");
        assertEquals(R.drawable.ic_view, shadowOf(activity.serviceButton.getDrawable()).getCreatedFromResId());
        activity.serviceLayout.performClick();
        Intent saved = shadowOf(activity).getNextStartedActivity();
        assertEquals(SavedVideos.class.getName(), saved.getComponent().getClassName());
        // "way" marks SavedVideos as opened from the export notification path.
        assertEquals("notification", saved.getStringExtra("way"));
    }

    @Test
    public void cancelStopsTheServiceAndDeletesThePartialFile() throws Exception {
        // A one-byte file stands for the half-written export whose path the broadcast reports.
        File partial = new File(app.getExternalFilesDir(null), "fast_slow_2.mp4");
        Files.write(partial.toPath(), new byte[]{1});
        MainActivity activity = openWhileExporting();
        broadcast(10, "00:30", partial.getPath());

        // While an export is running, this button cancels it: the service is stopped, the file
        // from the last broadcast is deleted and video selection returns.
        activity.serviceLayout.performClick();

        assertEquals(VideoEncodeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(partial.exists());
        assertEquals(View.VISIBLE, activity.selectVideoLayout.getVisibility());
        // Broadcasts after a cancel are ignored, so the progress stays at the last value of 10.
        broadcast(20, "00:20", partial.getPath());
        assertEquals(10, activity.progressBar.getProgress());
    }
}
