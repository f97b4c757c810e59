package listener;

import android.app.Activity;

import androidx.activity.OnBackPressedCallback;

import com.torrolin.videospeedchanger.video_picker.SelectVideoActivity;

/**
 * Back handling of the select-video screen (3: an open permission panel closes first) and of the
 * splash (5: back closes it, so it opens no further screen).
 */
public final class BackPressCallback extends OnBackPressedCallback {

    private final Activity activity;
    private final int id;

    public BackPressCallback(Activity activity, int id) {
        super(true);
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void handleOnBackPressed() {
        switch (id) {
            case 3:
                if (!((SelectVideoActivity) activity).hidePermissionPanel()) {
                    activity.finish();
                }
                break;
            case 5:
                activity.finish();
                break;
        }
    }
}
