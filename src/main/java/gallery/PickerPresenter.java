/*
 * Adapts the picker core to the select-video screen. init() builds a PickerLayout and passes it to
 * setUp, and it must run before the layout field is used. refresh() loads media only while the
 * version-specific read permission is held. Otherwise it shows the "not granted" message and sends
 * one request through the session's launcher.
 */
package gallery;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.fennotro.mediapicker.R;
import com.fennotro.mediapicker.core.PickListener;
import com.fennotro.mediapicker.core.PickerConfig;
import com.fennotro.mediapicker.core.PickerCore;

import picker.PickerSession;

/**
 * The picker core as the select-video screen drives it: init() makes the layout, refresh() lists
 * the media store, asking once for read access where it is missing.
 */
public class PickerPresenter extends PickerCore {

    public PickerLayout layout;
    public PickerSession session;
    /**
     * Set by refresh and never cleared here, so later refreshes without access show the message
     * and do not ask again.
     */
    public boolean permissionAsked;

    public PickerPresenter(Context context, PickerConfig config, PickListener listener, PickerSession session) {
        super(context, config, listener);
        this.session = session;
    }

    public void init() {
        layout = new PickerLayout(context);
        setUp(layout);
    }

    public void refresh() {
        // Android 13 and later (SDK 33+) use the video-only media permission; for example, SDK 34
        // checks READ_MEDIA_VIDEO and SDK 30 checks READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_VIDEO
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
            load();
            return;
        }
        show(context.getString(R.string.permission_not_granted));
        if (!permissionAsked) {
            permissionAsked = true;
            // The session's permissionLauncher must already be registered when refresh first runs
            // without access.
            session.permissionLauncher.launch(new String[]{permission});
        }
    }
}
