package picker;

import android.content.DialogInterface;

import com.fennotro.mediapicker.media_activity.MainPickerActivity;

/**
 * Once the media picker's message is closed, the screen is left.
 */
public class ActivityDismissListener implements DialogInterface.OnDismissListener {

    public final MainPickerActivity activity;

    public ActivityDismissListener(MainPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.goBack();
    }
}
