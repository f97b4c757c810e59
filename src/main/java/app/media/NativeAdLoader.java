package app.media;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Loads a native ad into the given container (large: the exit dialog's form). No ad network is
 * part of this program, so no ad is ever served and the container stays empty.
 */
public class NativeAdLoader {

    public void loadAd(Activity activity, FrameLayout container, boolean large) {
    }
}
