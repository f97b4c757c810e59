package util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.torrolin.videospeedchanger.ImageUtils;
import com.torrolin.videospeedchanger.VideoSpeedChangerApplication;

import storage.FileCache;

/**
 * The select-video screen's checks: whether the user has premium, and a picked video's file path.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** Premium: a paid plan, or the ads removed by a purchase. */
    public static boolean isPremium(Context context, int source) {
        Application application = (Application) context.getApplicationContext();
        if (application instanceof VideoSpeedChangerApplication && ((VideoSpeedChangerApplication) application).isPaidUser()) {
            return true;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("isAdsDisabled", false);
    }

    /**
     * The video's file: its copy in the cache, or the path the providers give. A Google Photos
     * video has none until it is copied: null.
     */
    public static String resolvePath(Context context, Uri uri, FileCache cache) {
        String path = cache.get(uri);
        if (path != null || !(context instanceof Activity)) {
            return path;
        }
        path = ImageUtils.getPath((Activity) context, uri);
        if (path == null && !ImageUtils.isNewGooglePhotosUri(uri)) {
            path = ImageUtils.getVideoPath((Activity) context, uri);
        }
        return path;
    }
}
