/*
 * Holds the onboarding screen's pager and its skip and next buttons, found by id in the given root
 * view.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.torrolin.videospeedchanger.R;

/**
 * Binding of onboarding_activity.
 */
public class OnboardingBinding extends ViewDataBinding {

    public final ViewPager2 viewPager;
    public final TextView skipButton;
    public final TextView nextButton;

    /**
     * A field stays null when root has no view with that id.
     */
    public OnboardingBinding(View root) {
        viewPager = root.findViewById(R.id.view_pager);
        skipButton = root.findViewById(R.id.skip);
        nextButton = root.findViewById(R.id.next);
    }
}
