/*
 * Dismisses the one Dialog given at construction, whichever view was clicked.
 */
package picker;

import android.app.Dialog;
import android.view.View;

/**
 * Closes its dialog.
 */
public class DialogCloseListener implements View.OnClickListener {

    public final Dialog dialog;

    public DialogCloseListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
