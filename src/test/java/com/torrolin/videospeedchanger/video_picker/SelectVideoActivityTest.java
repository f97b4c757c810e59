/*
 * Drives SelectVideoActivity under Robolectric against a TestMediaStore filled per test, checking
 * the video grid, the permission request, the gallery picker result, a running VideoEncodeService
 * and the help steps. Each test starts with READ_MEDIA_VIDEO granted by mediaStore, opens the
 * activity through open(), and reads the grid through grid(). Setup that the activity reads at
 * startup, such as a denied permission or running services, has to happen before open().
 */
package com.torrolin.videospeedchanger.video_picker;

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
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.mediapicker.TestMediaStore;
import com.torrolin.videospeedchanger.R;
import com.torrolin.videospeedchanger.service.VideoEncodeService;
import com.torrolin.videospeedchanger.video.WorkActivity;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The select-video screen: its gallery grid, the gallery button, a running export, the help. */
@RunWith(RobolectricTestRunner.class)
public class SelectVideoActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mediaStore() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // Registered again before every test, ahead of any TestMediaStore.add call in the test
        // body.
        TestMediaStore.register();
    }

    private static SelectVideoActivity open() {
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class).setup().get();
        // setup() leaves work posted to the main looper queued, and idling runs it so the grid and
        // any startup dialog exist before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static RecyclerView grid(Activity activity) {
        RecyclerView grid = activity.findViewById(com.fennotro.mediapicker.R.id.picker_grid);
        // A RecyclerView creates child views only during layout, so without this fixed 720 by 1280
        // pass getChildCount would stay 0.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        return grid;
    }

    @Test
    public void gridListsTheVideosAndATapOpensTheWorkScreen() {
        TestMediaStore.add(app, "video/mp4", "/sdcard/DCIM/Camera/old.mp4", "Camera", 100);
        TestMediaStore.add(app, "video/quicktime", "/sdcard/Movies/new.mov", "Movies", 200);
        TestMediaStore.add(app, "image/jpeg", "/sdcard/DCIM/Camera/photo.jpg", "Camera", 300);
        TestMediaStore.add(app, "video/x-msvideo", "/sdcard/Movies/clip.avi", "Movies", 400);
        SelectVideoActivity activity = open();

        RecyclerView grid = grid(activity);
        // Only two of the four added entries become cells.
        assertEquals(2, grid.getChildCount());
        // Clicking the first cell must start WorkActivity with that file's path in the videoPath
        // extra, here new.mov.
        grid.getChildAt(0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WorkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/Movies/new.mov", started.getStringExtra("videoPath"));
    }

    @Test
    public void withoutReadAccessItAsksOnceAndListsWhenGranted() {
        // This undoes the grant from mediaStore, so the activity starts without read access.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        TestMediaStore.add(app, "video/mp4", "/sdcard/DCIM/Camera/old.mp4", "Camera", 100);
        SelectVideoActivity activity = open();
        TextView message = activity.findViewById(com.fennotro.mediapicker.R.id.picker_empty_text);
        // Without access, the grid's empty text shows permission_not_granted and the activity has
        // requested READ_MEDIA_VIDEO.
        assertEquals(activity.getString(R.string.permission_not_granted), message.getText().toString());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        // The grant is set before the result is replayed with the activity's own request code,
        // after which the one added video appears.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, grid(activity).getChildCount());
    }

    @Test
    public void galleryButtonsGooglePhotosResultAsksToDownloadIt() {
        SelectVideoActivity activity = open();
        activity.findViewById(R.id.btnGallery).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("video/*", request.getType());

        Uri photos = Uri.parse("content://com.google.android.apps.photos.contentprovider/-1/2/video/9");
        // A result from the photos content provider authority must open a dialog whose message
        // joins google_photo_video and download_time, and Cancel must dismiss it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(photos));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.google_photo_video) + activity.getString(R.string.download_time),
                ((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString());

        dialog.findViewById(R.id.buttonCancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void runningExportShowsItsMessageAndOkLeaves() {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(app, VideoEncodeService.class);
        // The running-service list is set before open() because the activity checks it during
        // startup, and a VideoEncodeService entry makes it show the encode-in-progress dialog that
        // OK closes by finishing the activity.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
        SelectVideoActivity activity = open();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.message_encode_is_in_progress),
                ((TextView) dialog.findViewById(R.id.textViewMessage)).getText().toString());
        dialog.findViewById(R.id.buttonOk).performClick();
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the resource id that the ImageView's drawable was loaded from, read through
     * Robolectric's shadow, so it can be compared with R.drawable ids.
     */
    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void helpStepsSwitchIconsAndTexts() {
        SelectVideoActivity activity = open();
        View help = activity.findViewById(R.id.lytChoiceButtons);
        // Each row gives the logo drawable, the status text and the one step indicator expected to
        // show step_current after the next click; the other two indicators must show step_pending.
        int[][] steps = {
                {R.drawable.icon_recall_clip, R.string.re_select_a_clip_from, R.id.imgCheck1},
                {R.drawable.icon_video_player, R.string.please_select_clip_from, R.id.imgCheck2},
                {R.drawable.congrats, R.string.congrats, R.id.imgCheck3}};
        // Three clicks on lytChoiceButtons walk through the rows in order, with permissionPanel
        // visible at each one.
        for (int[] step : steps) {
            help.performClick();
            assertEquals(View.VISIBLE, activity.permissionPanel.getVisibility());
            assertEquals(step[0], icon(activity, R.id.imgLogo));
            assertEquals(activity.getString(step[1]), activity.statusText.getText().toString());
            for (int check : new int[]{R.id.imgCheck1, R.id.imgCheck2, R.id.imgCheck3}) {
                assertEquals(check == step[2] ? R.drawable.step_current : R.drawable.step_pending, icon(activity, check));
            }
        }
        // Back while the panel is open hides it instead of finishing the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(View.GONE, activity.permissionPanel.getVisibility());
        assertFalse(activity.isFinishing());
    }
}
