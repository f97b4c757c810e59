package picker;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.torrolin.videospeedchanger.video_picker.SelectVideoActivity;

/**
 * The select-video screen's camera button: records a video, which the grid lists on return.
 */
public class CameraClickListener implements View.OnClickListener {

    public final SelectVideoActivity activity;

    public CameraClickListener(SelectVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), activity.requestCode);
        } catch (ActivityNotFoundException e) {
            // no camera app on the device
        }
    }
}
