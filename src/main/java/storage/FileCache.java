package storage;

import android.content.Context;
import android.net.Uri;

import com.torrolin.videospeedchanger.ImageUtils;
import com.torrolin.videospeedchanger.video_picker.GetVideoProgress;

import java.io.File;

/**
 * The local copy of a picked video that has no file of its own (a Google Photos video). The app's
 * copy goes to one fixed file, so only the last copy is kept.
 */
public class FileCache {

    public Uri uri;
    public String path;

    /** The copy's path for this URI, or null when it has not been copied. */
    public String get(Uri uri) {
        return uri.equals(this.uri) && path != null && new File(path).exists() ? path : null;
    }

    /** Copies the URI's content; the copy's path, or null when it failed. */
    public String copy(Context context, Uri uri, GetVideoProgress progress) {
        String copied = ImageUtils.getPathFromInputStreamUri(context, uri, progress);
        if (copied != null) {
            this.uri = uri;
            this.path = copied;
        }
        return copied;
    }
}
