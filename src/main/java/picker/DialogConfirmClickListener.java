/*
 * Dismisses the message, shows a non-cancellable horizontal progress dialog, and copies the video
 * on a new thread through the session's file cache. Each percentage and the final step are posted
 * back to the UI thread. There the dialog closes and, if the screen is still open, the uri goes to
 * onVideoPicked.
 */
package picker;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.view.View;

import com.torrolin.videospeedchanger.R;
import com.torrolin.videospeedchanger.video_picker.SelectVideoActivity;

/**
 * Confirm of the Google Photos message: copies the video with a progress dialog, then opens it.
 */
public class DialogConfirmClickListener implements View.OnClickListener {

    public final SelectVideoActivity activity;
    public final Dialog dialog;
    public final Uri uri;

    public DialogConfirmClickListener(SelectVideoActivity activity, Dialog dialog, Uri uri) {
        this.activity = activity;
        this.dialog = dialog;
        this.uri = uri;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // The session is read once on the UI thread, so the worker thread and the final step use
        // the same one.
        PickerSession session = activity.helper;
        ProgressDialog progress = new ProgressDialog(activity, R.style.MyAlertDialogStyle);
        progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progress.setMessage(activity.getString(R.string.downloading));
        // Not cancellable, so the dialog stays up until the copy ends.
        progress.setCancelable(false);
        progress.show();
        new Thread(() -> {
            session.fileCache.copy(activity, uri, percent -> activity.runOnUiThread(() -> progress.setProgress(percent)));
            activity.runOnUiThread(() -> {
                progress.dismiss();
                // The copy can finish after the screen has started closing; the work screen is
                // then not opened.
                if (!activity.isFinishing()) {
                    session.onVideoPicked(uri);
                }
            });
        }).start();
    }
}
