package pickerui;

import android.content.Context;

import com.fennotro.mediapicker.core.PickListener;
import com.fennotro.mediapicker.core.PickerConfig;
import com.fennotro.mediapicker.core.PickerCore;

/**
 * The picker core as the media picker screen drives it: start() makes and lists the layout, back
 * steps out of a folder before it leaves the screen.
 */
public class PickerPresenter extends PickerCore {

    public PickerLayout pickerLayout;

    public PickerPresenter(Context context, PickerConfig config, PickListener listener) {
        super(context, config, listener);
    }

    public void start() {
        pickerLayout = new PickerLayout(context);
        setUp(pickerLayout);
        load();
    }

    public void handleBackPressed() {
        back();
    }
}
