package app.timeline.selector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.torrolin.timelineview.model.SelectorModel;
import com.torrolin.timelineview.util.JniUtilsTimeline;
import com.torrolin.videospeedchanger.video.WorkActivity;

import java.util.ArrayList;

import app.timeline.R;
import app.timeline.view.util.DisplayUtils;
import editor.config.EditorConfig;
import media.model.SelectorOptions;
import media.model.VideoInfo2;

/**
 * The work screen's timeline: a VideoTimelineView that scrolls under a fixed playhead in the
 * middle of the screen, so the content x under the playhead equals the scroll position. Passes the
 * strip's events on as TimelineCallback calls and shows the tutorial hint.
 */
public class TimelineView extends FrameLayout {

    public interface TimelineCallback {
        void onSelectorPressed();

        void onSelectorReleased();

        void onSelectorUpdated();

        void onSelectorShown();

        void onSelectorHidden();

        void onSelectorVisibilityChanged(boolean visible);

        void onTimeChanged(long time);

        void onTimelineReset();
    }

    public EditorConfig config;
    public WorkActivity activity;
    public VideoTimelineView videoTimelineView;
    public HorizontalScrollView scrollView;
    public View hintView;
    public ObjectAnimator hintAnimator;
    public TimelineCallback callback;
    // true while the user may move the strip; false while playback moves it
    public boolean scrollByUser = true;
    // true while setScrollViewPosition scrolls, so that scroll is not reported
    public boolean settingPosition = false;

    public TimelineView(EditorConfig config) {
        super(config.context);
        this.config = config;
        this.activity = (WorkActivity) config.context;
        Context context = config.context;

        VideoInfo2 info = new VideoInfo2().readMetadata(context, config.sourceUri);
        // The strip reads bitrate as a thumbnail's width over its height.
        boolean turned = info.rotation == 90 || info.rotation == 270;
        info.bitrate = turned ? info.height / info.width : info.width / info.height;

        SelectorOptions options = new SelectorOptions();
        options.handleWidth = config.paddingInner;
        options.topMargin = config.knobSize / 2;
        options.bottomMargin = config.knobSize;
        options.viewHeight = options.topMargin + config.panelHeight + options.bottomMargin;
        options.bottomHeight = config.knobSize;
        options.leftPadding = config.marginStart;
        options.endPadding = config.marginStart;
        options.speedSelectable = config.showHandles;
        options.thumbnailVisible = config.showTimeline;
        options.containerBg = config.borderColor;
        options.thumbnailListBg = config.disabledColor;

        videoTimelineView = new VideoTimelineView(context, info, options);
        videoTimelineView.callback = stripCallback;

        scrollView = new HorizontalScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                if (scrollByUser && !settingPosition && callback != null) {
                    callback.onTimeChanged(timeAtX(l));
                }
            }
        };
        scrollView.setHorizontalScrollBarEnabled(false);
        LayoutParams scrollParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollParams.topMargin = (int) config.marginTop;
        scrollView.setLayoutParams(scrollParams);
        scrollView.addView(videoTimelineView);
        addView(scrollView);

        // The playhead covers the thumbnail band at the screen's middle, where the strip's content
        // begins when the scroll position is 0.
        int middle = DisplayUtils.getScreenWidth(context) / 2;
        float bandTop = config.marginTop + options.topMargin;
        int playheadWidth = Math.max(1, Math.round(config.strokeWidth));
        View playhead = new View(context);
        playhead.setBackgroundColor(config.textColor);
        LayoutParams playheadParams = new LayoutParams(playheadWidth, (int) config.panelHeight);
        playheadParams.leftMargin = middle - playheadWidth / 2;
        playheadParams.topMargin = (int) bandTop;
        playhead.setLayoutParams(playheadParams);
        addView(playhead);

        // The tutorial hint: a pulsing dot on the playhead where a long press adds a part.
        int hintSize = (int) config.knobSize;
        hintView = new View(context);
        hintView.setBackgroundResource(R.drawable.circle_bg_selected);
        LayoutParams hintParams = new LayoutParams(hintSize, hintSize);
        hintParams.leftMargin = middle - hintSize / 2;
        hintParams.topMargin = (int) (bandTop + (config.panelHeight - hintSize) / 2);
        hintView.setLayoutParams(hintParams);
        hintView.setVisibility(GONE);
        addView(hintView);
    }

    /**
     * The strip's events, as the work screen's callbacks.
     */
    public final VideoTimelineView.TimelineCallback stripCallback = new VideoTimelineView.TimelineCallback() {
        @Override
        public void onSelectionAdded(boolean dragging) {
            // the user has made a part: the tutorial is done
            if (callback != null) callback.onSelectorHidden();
        }

        @Override
        public void onSelectionChanged() {
            if (callback != null) callback.onSelectorUpdated();
        }

        @Override
        public void onSelectionUpdated() {
            if (callback != null) callback.onSelectorShown();
        }

        @Override
        public void setScrollByPosition(float dx) {
            scrollView.scrollBy(Math.round(dx), 0);
        }

        @Override
        public void onSpeedPickerShow() {
            if (callback != null) callback.onSelectorPressed();
        }

        @Override
        public void onScrollStarted() {
            // a part was deleted
            if (callback != null) callback.onSelectorUpdated();
        }

        @Override
        public void onScrollEnded() {
            if (callback != null) callback.onSelectorReleased();
        }
    };

    /**
     * A touch on the strip while playback moves it counts as a press, which pauses playback.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !scrollByUser && callback != null) {
            callback.onSelectorPressed();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setOnTimelineCallbackListener(TimelineCallback callback) {
        this.callback = callback;
    }

    public boolean isSelectorEnabled() {
        return videoTimelineView.speedSelectable;
    }

    public long timeAtX(float x) {
        return JniUtilsTimeline.getTimeByX(activity, x, videoTimelineView.duration,
                videoTimelineView.contentWidth);
    }

    /**
     * Moves the strip so that the playhead is at ms; this is not reported as the user's scroll.
     */
    public void setScrollViewPosition(long ms) {
        float x = JniUtilsTimeline.getXByTime(activity, ms, videoTimelineView.duration,
                videoTimelineView.contentWidth);
        settingPosition = true;
        scrollView.scrollTo(Math.round(x), 0);
        settingPosition = false;
    }

    public void setScrollByUser(boolean byUser) {
        this.scrollByUser = byUser;
    }

    public ArrayList<SelectorModel> getSelectorList() {
        return videoTimelineView.getSelectors();
    }

    /**
     * The speed of the part that holds ms, else normal speed.
     */
    public float getSpeedAtTime(long ms) {
        ArrayList<SelectorModel> parts = getSelectorList();
        if (parts != null) {
            for (SelectorModel part : parts) {
                if (JniUtilsTimeline.getSpeedAtTime(activity, ms, part.getStartTime(), part.getEndTime())) {
                    return part.getSpeed();
                }
            }
        }
        return DisplayUtils.NORMAL_SPEED;
    }

    /**
     * Pulses the hint: without end while loopEnabled, else a few times.
     */
    public void startAnimations() {
        stopAnimations();
        hintView.setVisibility(VISIBLE);
        hintAnimator = ObjectAnimator.ofPropertyValuesHolder(hintView,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.5f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.5f));
        hintAnimator.setDuration(600);
        hintAnimator.setRepeatMode(ValueAnimator.REVERSE);
        hintAnimator.setRepeatCount(config.loopEnabled ? ValueAnimator.INFINITE : 3);
        hintAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // a looping hint stays until stopAnimations
                if (!config.loopEnabled) {
                    hintView.setVisibility(GONE);
                }
            }
        });
        hintAnimator.start();
    }

    public void stopAnimations() {
        if (hintAnimator != null) {
            hintAnimator.cancel();
            hintAnimator = null;
        }
        hintView.setVisibility(GONE);
    }

    public boolean isTimelineShown() {
        return hintView.getVisibility() == VISIBLE;
    }

    public void release() {
        stopAnimations();
        videoTimelineView.callback = null;
        callback = null;
    }
}
