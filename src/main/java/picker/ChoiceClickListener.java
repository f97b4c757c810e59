package picker;

import android.view.View;

import com.torrolin.videospeedchanger.video_picker.SelectVideoActivity;

/**
 * The select-video screen's help: opens the help panel at its first step, then each tap shows
 * the next step, and after the last one closes it.
 */
public class ChoiceClickListener implements View.OnClickListener {

    public final SelectVideoActivity activity;

    public ChoiceClickListener(SelectVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.permissionPanel.getVisibility() != View.VISIBLE) {
            activity.selectedCount = SelectVideoActivity.DEFAULT_STATE;
            activity.permissionPanel.setVisibility(View.VISIBLE);
            activity.placeholderView.setVisibility(View.GONE);
        } else if (++activity.selectedCount > 2) {
            activity.hidePermissionPanel();
            return;
        }
        activity.showState(activity.selectedCount);
    }
}
