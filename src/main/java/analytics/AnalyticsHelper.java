package analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * User properties and events for Firebase Analytics.
 */
public final class AnalyticsHelper {

    /** The last value given to the "premium_status" user property, and whether one was given. */
    public static final StatusCache premiumStatusCache = new StatusCache();

    public static void setUserProperty(Context context, String name, String value) {
        FirebaseAnalytics.getInstance(context).setUserProperty(name, value);
    }

    public static void logEvent(Context context, String name, Bundle params) {
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }

    public static final class StatusCache {
        public String value;
        public boolean isSet;
    }
}
