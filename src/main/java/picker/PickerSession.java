package picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;

import com.torrolin.videospeedchanger.R;
import com.torrolin.videospeedchanger.video.WorkActivity;
import com.torrolin.videospeedchanger.video_picker.SelectVideoActivity;

import java.lang.ref.WeakReference;

import pickerinfo.MediaPickerInfo;
import storage.FileCache;

/**
 * What a picker screen shares with its picker: the screen (as context, view and activity, held
 * weakly), its settings and presenter, and where a pick goes.
 */
public class PickerSession {

    public WeakReference contextReference;
    public WeakReference viewReference;
    public WeakReference activityRef;
    public long startTime;
    public FileCache fileCache;
    public ActivityResultLauncher<String[]> permissionLauncher;
    public gallery.PickerPresenter picker;
    public MediaPickerInfo info;
    public int pickerType;
    public PickerCallback callback;
    public pickerui.PickerPresenter presenter;

    /** Opens the work screen on the picked video's file; a video without one gets a message. */
    public void onVideoPicked(Uri uri) {
        if (contextReference == null || activityRef == null) return;
        Context context = (Context) contextReference.get();
        Activity activity = (Activity) activityRef.get();
        if (context == null || activity == null) return;
        String path = util.FileUtils.resolvePath(context, uri, fileCache);
        if (path != null) {
            Intent intent = new Intent(activity, WorkActivity.class);
            intent.putExtra("videoPath", path);
            activity.startActivity(intent);
        } else if (viewReference != null && viewReference.get() != null) {
            ((SelectVideoActivity) viewReference.get()).showMessageDialog(
                    context.getString(R.string.video_file_error), false);
        }
    }

    /** Back at the picker's top level: the screen's own back handling. */
    public void onPickerBack() {
        Activity activity = activityRef != null ? (Activity) activityRef.get() : null;
        if (activity != null) activity.onBackPressed();
    }
}
