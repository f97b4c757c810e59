/*
 * Calls hidePermissionPanel and ignores its result, so unlike the screen's back press this button
 * never finishes the activity.
 */
package picker;

import android.view.View;

import com.torrolin.videospeedchanger.video_picker.SelectVideoActivity;

/**
 * The help panel's back button: closes the panel.
 */
public class BackClickListener implements View.OnClickListener {

    public final SelectVideoActivity activity;

    public BackClickListener(SelectVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hidePermissionPanel();
    }
}
