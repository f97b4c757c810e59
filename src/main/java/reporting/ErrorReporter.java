package reporting;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Error reports to Crashlytics, and the screen setup that goes with them: the crash log's screen
 * name and the screen's banner.
 */
public final class ErrorReporter {

    public static void report(Context context, Throwable error, String tag) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.log(tag);
        crashlytics.recordException(error);
    }

    /** Notes the opened screen in the crash log. */
    public static void initActivity(Activity activity) {
        FirebaseCrashlytics.getInstance().log(activity.getClass().getSimpleName());
    }

    /** Requests an ad for the screen's banner, or hides the banner when ads are disabled. */
    public static void initAdView(Activity activity, int viewId) {
        AdView adView = activity.findViewById(viewId);
        if (PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("isAdsDisabled", false)) {
            adView.setVisibility(View.GONE);
        } else {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
