package com.torrolin.videospeedchanger;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * A media scan that completes as on a device: Robolectric's own shadow records the paths but
 * never calls the listener back. Installed for all tests in robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class ScanCompletingShadow {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        if (paths == null || callback == null) {
            return;
        }
        for (String path : paths) {
            callback.onScanCompleted(path, Uri.fromFile(new File(path)));
        }
    }
}
