package picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fennotro.mediapicker.core.PickListener;
import com.fennotro.mediapicker.media_activity.MainPickerActivity;

import java.util.ArrayList;

/**
 * The media picker screen's end: the picked items go back as imageUriList; back at the picker's
 * top level leaves the screen.
 */
public class PickerCallback implements PickListener {

    public final PickerSession session;

    public PickerCallback(PickerSession session) {
        this.session = session;
    }

    @Override
    public void onPicked(ArrayList<Uri> uris) {
        Activity activity = (Activity) session.contextReference.get();
        if (activity == null) return;
        Intent result = new Intent();
        result.putParcelableArrayListExtra("imageUriList", uris);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }

    @Override
    public void onCancelled() {
        Object activity = session.contextReference.get();
        if (activity instanceof MainPickerActivity) ((MainPickerActivity) activity).goBack();
    }
}
