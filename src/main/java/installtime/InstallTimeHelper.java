package installtime;

import android.content.Context;

/**
 * The free trial's window, counted from the install time saved in "install_time_pref".
 */
public final class InstallTimeHelper {

    private static final long TRIAL_LENGTH = 3L * 24 * 60 * 60 * 1000;

    /** Milliseconds left of the trial; 0 once it has run out or when no install time is saved. */
    public static long remainingTrialTime(Context context) {
        long installTime = context.getSharedPreferences("install_time_pref", Context.MODE_PRIVATE).getLong("install_time", 0L);
        if (installTime <= 0L) {
            return 0L;
        }
        return Math.max(0L, installTime + TRIAL_LENGTH - System.currentTimeMillis());
    }
}
