package onboarding;

import com.torrolin.videospeedchanger.OnboardingActivity;

/**
 * Run once the onboarding's pager is laid out: it shows the first page.
 */
public class PostRunnable implements Runnable {

    private final OnboardingActivity activity;

    public PostRunnable(OnboardingActivity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.firstLaunch) {
            activity.firstLaunch = false;
            activity.binding.viewPager.setCurrentItem(OnboardingActivity.DEFAULT_PAGE, false);
        }
    }
}
