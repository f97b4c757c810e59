/*
 * On every page selection, moves the activity's selectedPosition into lastPosition and stores the
 * new position.
 */
package onboarding;

import androidx.viewpager2.widget.ViewPager2;

import com.torrolin.videospeedchanger.OnboardingActivity;

/**
 * Keeps the onboarding's previous and current page.
 */
public class PageChangeCallback extends ViewPager2.OnPageChangeCallback {

    private final OnboardingActivity activity;

    public PageChangeCallback(OnboardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // A negative selectedPosition means nothing is chosen yet. For example, -1 then 0 leaves
        // lastPosition untouched, and 0 then 2 sets it to 0.
        if (activity.selectedPosition >= 0) {
            activity.lastPosition = activity.selectedPosition;
        }
        activity.selectedPosition = position;
    }
}
