/*
 * Keeps the timeline view so speed selections from the SpeedAdapter can reach it.
 */
package app.timeline.selector;

import ui.adapter.SpeedAdapter;

public class TimelineSpeedListener implements SpeedAdapter.SpeedSelectListener {
    public final VideoTimelineView videoTimelineView;

    public TimelineSpeedListener(VideoTimelineView view) {
        this.videoTimelineView = view;
    }
}
