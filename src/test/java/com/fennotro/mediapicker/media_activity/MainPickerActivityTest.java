/*
 * Drives MainPickerActivity over TestMediaStore, holding one photo (Pictures, added at 100) and
 * one video (Movies, added at 200). Each test first sets fields on the shared MediaPickerInfo,
 * then calls open(), which passes it as the "MediaPickerInfo" extra. Grid and folder lists are
 * measured and laid out by hand before their rows are clicked. Results are read back through
 * assertReturned. The assertions show the grid puts the video in row 0 and the photo in row 1, and
 * returns picks in the order they were clicked.
 */
package com.fennotro.mediapicker.media_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.mediapicker.R;
import com.fennotro.mediapicker.TestMediaStore;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pickerinfo.MediaPickerInfo;

/** The media picker screen, started with its settings over the device's media store. */
@RunWith(RobolectricTestRunner.class)
public class MainPickerActivityTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh settings object and its
     * changes do not carry over.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final MediaPickerInfo info = new MediaPickerInfo();
    /**
     * The URIs that add() returned, used as the expected picks.
     */
    private Uri photo, clip;

    @Before
    public void mediaStore() {
        // The provider has to be in place before any media is added.
        TestMediaStore.register();
        photo = TestMediaStore.add(app, "image/jpeg", "/sdcard/Pictures/a.jpg", "Pictures", 100);
        clip = TestMediaStore.add(app, "video/mp4", "/sdcard/Movies/b.mp4", "Movies", 200);
        // Only READ_MEDIA_VIDEO is granted; the permission test denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO);
    }

    private MainPickerActivity open() {
        Intent intent = new Intent(app, MainPickerActivity.class).putExtra("MediaPickerInfo", info);
        // Settings must be set before this point, since they are read from the start intent.
        MainPickerActivity activity = Robolectric.buildActivity(MainPickerActivity.class, intent).setup().get();
        // Runs work posted to the main thread, such as the loaded media list, before any assertion
        // looks at the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A RecyclerView creates no child rows until it is measured and laid out, so a fixed 720x1280
     * box is forced here.
     */
    private static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static void assertReturned(MainPickerActivity activity, Uri... uris) {
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The picks come back as a parcelable list under "imageUriList"; List equality means their
        // order is checked too.
        assertEquals(Arrays.asList(uris), shadow.getResultIntent().getParcelableArrayListExtra("imageUriList"));
    }

    @Test
    public void listsTheMediaAndReturnsThePicksAsImageUriList() {
        info.multipleSelection = true;
        MainPickerActivity activity = open();
        RecyclerView grid = laidOut(activity, R.id.picker_grid);
        assertEquals(2, grid.getChildCount());

        // Row 1 (photo) is clicked before row 0 (video), so the expected order photo, clip shows
        // picks are returned in click order.
        grid.getChildAt(1).performClick();
        grid.getChildAt(0).performClick();
        // In multiple mode a pick does not end the screen; only the done button does.
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.picker_done).performClick();
        assertReturned(activity, photo, clip);
    }

    @Test
    public void picksStopAtTheSelectionLimit() {
        info.multipleSelection = true;
        info.selectionLimit = 1;
        MainPickerActivity activity = open();
        RecyclerView grid = laidOut(activity, R.id.picker_grid);
        grid.getChildAt(0).performClick();
        // With a limit of 1, the second pick is not added, so only the video from row 0 comes
        // back.
        grid.getChildAt(1).performClick();
        activity.findViewById(R.id.picker_done).performClick();
        assertReturned(activity, clip);
    }

    @Test
    public void galleryResultReturnsTheUrisOfItsClipData() {
        info.galleryEnabled = true;
        info.galleryMultiple = true;
        info.galleryIcon = 0;
        MainPickerActivity activity = open();
        activity.findViewById(R.id.picker_gallery).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A multiple gallery setting is passed on as EXTRA_ALLOW_MULTIPLE.
        assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));

        Uri first = Uri.parse("content://com.example.gallery/1");
        Uri second = Uri.parse("content://com.example.gallery/2");
        // Two items in the ClipData are expected back in item order.
        ClipData clipData = ClipData.newRawUri("", first);
        clipData.addItem(new ClipData.Item(second));
        Intent result = new Intent();
        result.setClipData(clipData);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        assertReturned(activity, first, second);
    }

    @Test
    public void aSingleGalleryPickReturnsTheResultsData() {
        info.galleryEnabled = true;
        info.galleryMultiple = false;
        info.galleryIcon = 0;
        MainPickerActivity activity = open();
        activity.findViewById(R.id.picker_gallery).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://com.example.gallery/3");
        // A single pick comes back in the result intent's data instead of its ClipData.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
        assertReturned(activity, picked);
    }

    @Test
    public void withoutTheMediaPermissionTheMessageShowsAndClosingItLeaves() {
        // Takes back the grant made in the @Before method, for this test only.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_VIDEO);
        MainPickerActivity activity = open();
        // Without the permission the grid view is never shown, so the lookup finds nothing.
        assertNull(activity.findViewById(R.id.picker_grid));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_not_granted),
                ((TextView) dialog.findViewById(R.id.tv_permission)).getText().toString());
        dialog.findViewById(R.id.bt_ok).performClick();
        // Runs the finish that dismissing the message posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesAnOpenFolderBeforeTheScreen() {
        info.showFolders = true;
        MainPickerActivity activity = open();
        RecyclerView folders = laidOut(activity, R.id.picker_folders);
        // One folder row for each bucket, Pictures and Movies.
        assertEquals(2, folders.getChildCount());
        folders.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.picker_grid).getVisibility());
        // The opened folder holds a single item.
        assertEquals(1, laidOut(activity, R.id.picker_grid).getChildCount());

        // The first back only closes the folder and returns to the folder list; the second back
        // ends the screen.
        activity.backCallback.onBackInvoked();
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertFalse(activity.isFinishing());
        activity.backCallback.onBackInvoked();
        assertTrue(activity.isFinishing());
    }
}
