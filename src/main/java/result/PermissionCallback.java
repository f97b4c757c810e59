package result;

import androidx.activity.result.ActivityResultCallback;

import java.util.Map;

import picker.PickerSession;

/**
 * The answer to the picker's read-access request (4): the grid is listed again, or shows that
 * access was not granted.
 */
public class PermissionCallback implements ActivityResultCallback<Map<String, Boolean>> {

    public final PickerSession session;
    public final int id;

    public PermissionCallback(PickerSession session, int id) {
        this.session = session;
        this.id = id;
    }

    @Override
    public void onActivityResult(Map<String, Boolean> result) {
        if (id == 4 && session.picker != null) {
            session.picker.refresh();
        }
    }
}
