package task;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.torrolin.videospeedchanger.OnboardingActivity;
import com.torrolin.videospeedchanger.SplashActivity;

/**
 * Shows the splash for a moment, then opens the onboarding on a first launch and the main screen
 * otherwise. A splash closed in the meantime opens nothing.
 */
public class SplashThread extends Thread {

    public static final long SPLASH_TIME = 2000;

    private final SplashActivity activity;
    private final boolean firstTimeLaunch;

    public SplashThread(SplashActivity activity, boolean firstTimeLaunch) {
        this.activity = activity;
        this.firstTimeLaunch = firstTimeLaunch;
    }

    @Override
    public void run() {
        new Handler(Looper.getMainLooper()).postDelayed(this::openNextScreen, SPLASH_TIME);
    }

    private void openNextScreen() {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        if (firstTimeLaunch) {
            activity.startActivity(new Intent(activity, OnboardingActivity.class));
            activity.finish();
        } else {
            activity.openMainActivity();
        }
    }
}
