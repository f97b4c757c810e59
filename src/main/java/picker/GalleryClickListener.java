package picker;

import android.view.View;

import com.torrolin.videospeedchanger.video_picker.SelectVideoActivity;

/**
 * The select-video screen's gallery button: the system's picker, answered under the picker's
 * request code.
 */
public class GalleryClickListener implements View.OnClickListener {

    public final SelectVideoActivity activity;

    public GalleryClickListener(SelectVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.helper != null && activity.helper.picker != null) {
            activity.helper.picker.openGallery();
        }
    }
}
