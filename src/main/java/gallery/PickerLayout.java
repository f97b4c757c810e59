package gallery;

import android.content.Context;

import com.fennotro.mediapicker.core.PickerRootView;

/**
 * The picker view that the select-video screen hosts.
 */
public class PickerLayout extends PickerRootView {

    public PickerLayout(Context context) {
        super(context);
    }
}
