/*
 * Holds the splash screen's version text view, found by id in the given root view.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.torrolin.videospeedchanger.R;

/**
 * Binding of activity_splash_screen.
 */
public class SplashBinding extends ViewDataBinding {

    public final TextView appVersionName;

    public SplashBinding(View root) {
        appVersionName = root.findViewById(R.id.app_version_name);
    }
}
