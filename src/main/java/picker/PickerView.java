package picker;

import android.view.View;

/**
 * A screen that hosts the picker's view.
 */
public interface PickerView {

    void setDisplayMediaPickerView(View view);
}
