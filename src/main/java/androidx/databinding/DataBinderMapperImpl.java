package androidx.databinding;

import android.view.View;

import com.torrolin.videospeedchanger.R;

import databinding.OnboardingBinding;
import databinding.SplashBinding;

/**
 * The app's layouts that have a binding class, as a data binding build generates it.
 */
public class DataBinderMapperImpl {

    public ViewDataBinding getDataBinder(View root, int layoutId) {
        if (layoutId == R.layout.activity_splash_screen) {
            return new SplashBinding(root);
        }
        if (layoutId == R.layout.onboarding_activity) {
            return new OnboardingBinding(root);
        }
        return null;
    }
}
