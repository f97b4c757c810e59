/*
 * Dismisses the message dialog, then finishes the screen only when actionFinish was true at
 * construction. For example, a message shown with false leaves the user on the screen.
 */
package picker;

import android.app.Dialog;
import android.view.View;

import com.torrolin.videospeedchanger.video_picker.SelectVideoActivity;

/**
 * OK of the select-video screen's message: closes it, and the screen too when asked.
 */
public class MessageOkClickListener implements View.OnClickListener {

    public final SelectVideoActivity activity;
    public final Dialog dialog;
    public final boolean actionFinish;

    public MessageOkClickListener(SelectVideoActivity activity, Dialog dialog, boolean actionFinish) {
        this.activity = activity;
        this.dialog = dialog;
        this.actionFinish = actionFinish;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (actionFinish) {
            activity.finish();
        }
    }
}
