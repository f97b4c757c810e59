/*
 * Builds a horizontal video timeline with a thumbnail strip, a layer of range selectors and a
 * speed picker. The constructor scans the clip's keyframes with MediaExtractor to pick a thumbnail
 * count, derives every width from it and schedules a ThumbnailLoadTask that fills the shared
 * thumbnails list. A long press inside the content band runs selectAt, which clamps a new range
 * against existing selectors through JniUtilsTimeline and adds a SelectorView to selectorLayer.
 * Selection state lives only in those SelectorView children; getSelectors and the getSelected
 * methods read it back, and changes are reported through TimelineCallback.
 */
package app.timeline.selector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.timelineview.model.SelectorModel;
import com.torrolin.timelineview.util.JniUtilsTimeline;

import ui.adapter.SpeedAdapter;
import ui.adapter.ThumbnailAdapter;
import util.async.TaskScheduler;
import media.model.SelectorConfig;
import media.model.SelectorOptions;
import media.model.SpeedOption;
import media.model.VideoInfo2;
import app.timeline.view.util.DisplayUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VideoTimelineView extends RelativeLayout implements SelectorView.SelectorListener {
    /**
     * Cleared by selectAt; while false, long presses and further selectAt calls do nothing.
     */
    public boolean selectable = true;
    public Uri videoUri = null;
    public float trimWidth = 0.0f;
    public float contentHeight = 0.0f;
    /**
     * Width in pixels of one thumbnail cell; the constructor sets it to contentHeight times the
     * clip's bitrate.
     */
    public float pixelsPerUnit = 0.0f;
    /**
     * Height of view include top and bottom
     */
    public float viewHeight = 0.0f;
    public float bottomHeight = 0.0f;
    public float topMargin = 0.0f;
    public float bottomMargin = 0.0f;
    public long duration = 0;
    /**
     * Pixel width of the thumbnail strip; selector positions range over 0..contentWidth.
     */
    public int contentWidth = 0;
    public int startOffset = 0;
    public float leftPadding = 0.0f;
    public float handleWidth = 0.0f;
    public float endPadding = 0.0f;
    public int selectorStyle = 0;
    public TimelineCallback callback = null;

    /**
     * Shared between ThumbnailAdapter, which displays it, and ThumbnailLoadTask, which appends to
     * it.
     */
    public List<Bitmap> thumbnails = new ArrayList<>();
    public Context context;
    /**
     * The default is always replaced in the constructor by a value from 10 to 100.
     */
    public int thumbnailCount = 60;
    /**
     * Microseconds between thumbnail frames: duration in ms times 1000 divided by thumbnailCount.
     */
    public long frameInterval = 0;
    public int screenWidth = 0;


    public boolean speedSelectable = true;
    public List<SpeedOption> speeds = new ArrayList<>();

    public RelativeLayout selectorLayer;
    public RelativeLayout speedContainer;
    public ThumbnailAdapter thumbnailAdapter;
    public SpeedAdapter speedAdapter;
    public RecyclerView speedList;
    /**
     * Keyframe timestamps from the constructor's scan, at most 100 entries.
     */
    public ArrayList<Long> sampleTimes;


    public VideoTimelineView(Context context, VideoInfo2 info2, SelectorOptions options) {
        super(context);
        this.context = context;
        this.videoUri = info2.sourceUri;
        ArrayList<Long> longs = new ArrayList<>();
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(context, videoUri, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        int numTracks = extractor.getTrackCount();
        // Select the video track, then record keyframe timestamps.
        int videoTrackIndex = -1;
        // Each track whose MIME type starts with "video/" is selected, so sample reads below walk
        // video samples.
        for (int t = 0; t < numTracks; ++t) {
            MediaFormat format = extractor.getTrackFormat(t);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("video/")) {
                videoTrackIndex = t;
                extractor.selectTrack(videoTrackIndex);
            }
        }
        // Stops at end of stream, when advance fails, or once 100 sync frames are collected.
        while (extractor.getSampleTime() != -1) {
            final long time = extractor.getSampleTime();
            // Only keyframes are recorded, so their count tracks how many distinct scenes a
            // sync-frame thumbnail can show.
            final boolean sync = ((extractor.getSampleFlags() &
                    MediaCodec.BUFFER_FLAG_SYNC_FRAME) > 0);
            if (sync) {
                longs.add(time);
            }
            if (!extractor.advance() || longs.size() >= 100) {
                break;
            }
        }
        extractor.release();

        sampleTimes = longs;

        // One thumbnail per keyframe, with a floor of 10: 4 keyframes give 10 thumbnails, 37 give
        // 37.
        if (sampleTimes.size() < 10) {
            thumbnailCount = 10;
        } else if (sampleTimes.size() > 100) {
            thumbnailCount = 100;
        } else {
            thumbnailCount = sampleTimes.size();
        }
        float bitRate = info2.bitrate;
        duration = info2.durationMs;
        screenWidth = DisplayUtils.getScreenWidth(context);
        // A 12000 ms clip with 37 thumbnails gives 12000000 / 37 = 324324 µs between frames.
        frameInterval = info2.durationMs * 1000L / thumbnailCount;

        handleWidth = options.handleWidth;
        topMargin = options.topMargin;
        bottomMargin = options.bottomMargin;
        leftPadding = options.leftPadding;
        endPadding = options.endPadding;
        viewHeight = options.viewHeight;
        bottomHeight = options.bottomHeight;
        speedSelectable = options.speedSelectable;
        this.selectorStyle = options.selectorStyle;

        contentHeight = viewHeight - (bottomMargin + topMargin);
        pixelsPerUnit = contentHeight * bitRate;

        // pixelsPerUnit is truncated before multiplying, so 37 cells at 60.7 px give a 2220 px
        // strip; with a 1080 px screen the whole view is 3300 px.
        int playableWidth = thumbnailCount * (int) pixelsPerUnit + screenWidth;
        contentWidth = thumbnailCount * (int) pixelsPerUnit;
        trimWidth = 2 * handleWidth + contentWidth;

        //set up offset padding
        startOffset = (int) (screenWidth / 2f) - (int) (handleWidth);

        speeds.clear();
        // Kept in ascending speed order; addSelector's binary search depends on that order.
        speeds.add(new SpeedOption(0.5f, "0.5x", Color.parseColor("#C8CD5C5C")));
        speeds.add(new SpeedOption(0.75f, "0.75x", Color.parseColor("#C8F0E68C")));
        speeds.add(new SpeedOption(1f, "Normal", Color.parseColor("#C88B008B")));
        speeds.add(new SpeedOption(1.25f, "1.25x", Color.parseColor("#C8247BA6")));
        speeds.add(new SpeedOption(1.5f, "1.5x", Color.parseColor("#C8D2691E")));
        speeds.add(new SpeedOption(1.75f, "1.75x", Color.parseColor("#C8FF69B4")));
        speeds.add(new SpeedOption(2f, "2.0x", Color.parseColor("#C86B8E23")));

        //các thuộc tính style
        final boolean thumbnailVisible = options.thumbnailVisible;
        final int containerBg = options.containerBg;
        final int rvBg = options.thumbnailListBg;

        setBackgroundColor(containerBg);
        LayoutParams lp = new LayoutParams(playableWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        lp.addRule(ALIGN_TOP);
        lp.addRule(CENTER_IN_PARENT);
        lp.addRule(ALIGN_PARENT_TOP);

        setLayoutParams(lp);

        //set up recyclerview
        final RecyclerView rv = new RecyclerView(context);
        rv.setBackgroundColor(rvBg);
        rv.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        LayoutParams rv_params = new LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Half a screen of left margin lets the strip's start scroll to the screen centre.
        rv_params.setMargins((int) (screenWidth / 2f), (int) topMargin, 0, (int) bottomMargin);
        rv_params.addRule(ALIGN_TOP);
        rv_params.addRule(ALIGN_PARENT_TOP);

        rv.setLayoutParams(rv_params);
        addView(rv);

        //set thumbnail adapter
        thumbnailAdapter = new ThumbnailAdapter(context, pixelsPerUnit, contentHeight, thumbnails);
        rv.setAdapter(thumbnailAdapter);

        selectorLayer = new RelativeLayout(context);
        addView(selectorLayer);
        LayoutParams overlayParams = new LayoutParams((int) trimWidth, (int) viewHeight);
        overlayParams.setMargins(startOffset, 0, 0, 0);
        overlayParams.addRule(ALIGN_TOP);
        overlayParams.addRule(ALIGN_PARENT_TOP);
        selectorLayer.setLayoutParams(overlayParams);
        // Touches on the overlay go to gestureDetector, which turns long presses into new
        // selectors.
        selectorLayer.setOnTouchListener(touchListener);


        // Container for the speed picker
        speedContainer = new RelativeLayout(context);
        LayoutParams speedContainerParams = new LayoutParams(playableWidth, (int) bottomHeight);
        // Placed directly under the content band, starting where the bottom margin begins.
        speedContainerParams.setMargins(0, (int) (viewHeight - bottomMargin), 0, 0);

        speedContainer.setLayoutParams(speedContainerParams);
        addView(speedContainer);
        // Speed picker

        speedList = new RecyclerView(context);
        speedList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));

        LayoutParams listParams = new LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        listParams.setMargins(0, 0, 0, 0);
        speedList.setLayoutParams(listParams);

        speedContainer.addView(speedList);

        // Add speed adapter to the list
        speedAdapter = new SpeedAdapter(context, speeds);
        speedList.setAdapter(speedAdapter);
        // Hidden until showSpeedPicker runs.
        speedList.setVisibility(View.GONE);

        // Speed selections from the SpeedAdapter are reported to this view.
        speedAdapter.listener = new TimelineSpeedListener(this);

        // Load thumbnails in the background
        if (thumbnailVisible) {
            // Cell width and content height become the thumbnail size, so each frame fills exactly
            // one cell.
            TaskScheduler.schedule(new ThumbnailLoadTask(this, "", 0, "", videoUri, pixelsPerUnit, contentHeight));
        }


    }

    public interface TimelineCallback {
        void onSelectionAdded(boolean dragging);

        void onSelectionChanged();

        void onSelectionUpdated();

        void setScrollByPosition(float dx);

        void onSpeedPickerShow();

        void onScrollStarted();

        void onScrollEnded();
    }

    /**
     * Delegates the pixel-to-time mapping to native code, scaled by duration and contentWidth.
     */
    public long positionToTime(float position) {
        return JniUtilsTimeline.getTimeByXJNI(context, position, duration, contentWidth);
    }

    public final void selectAt(float x) {
        if (selectable) {
            selectable = false;
            // The new range spans one SELECT_MARGIN either side of x and is cut to the strip: with
            // a 30 px margin, x = 10 gives 0..40.
            float proposedStart = x - DisplayUtils.dpToPx(context, DisplayUtils.SELECT_MARGIN);
            float proposedEnd = x + DisplayUtils.dpToPx(context, DisplayUtils.SELECT_MARGIN);
            float start = proposedStart < 0 ? 0 : proposedStart;
            float end = proposedEnd > contentWidth ? contentWidth : proposedEnd;
            // Slivers left by earlier gestures are removed before clamping so they do not block
            // the new range.
            removeShortSelectors();

            for (int i = 0; i < selectorLayer.getChildCount(); i++) {
                if (selectorLayer.getChildAt(i) instanceof SelectorView) {
                    ((SelectorView) selectorLayer.getChildAt(i)).setChosen(false);
                }
            }

            // With no selectors left the range needs no clamping against others.
            if (selectorLayer.getChildCount() == 0) {
                addSelector(start, end, false);
            } else {
                // x is passed as both ends so the native clamp can shrink start..end around the
                // pressed point to fit between neighbouring selectors.
                float[] positions = clampSelection(x, x, start, end);
                addSelector(positions[0], positions[1], false);
            }
        }
    }

    /**
     * When dragging is false, slivers are removed first. The result is start..end clamped to
     * 0..contentWidth and to the existing selectors.
     */
    public float[] computeBounds(boolean dragging, float start, float end) {
        if (!dragging) {
            removeShortSelectors();
        }
        // Clamps against 0..contentWidth and the existing selectors.
        float[] clampSelection = clampSelection(start, end, 0, contentWidth);
        return new float[]{clampSelection[0], clampSelection[1]};
    }

    public final void addSelector(float start, float end, boolean isDragging) {

        // Looks up the entry whose speed equals NORMAL_SPEED; this relies on such an entry
        // existing in the ascending list, since a miss gives a negative index.
        int index = Collections.binarySearch(speeds, new SpeedOption(DisplayUtils.NORMAL_SPEED,
                "", 0), new SpeedComparator());
        SpeedOption speedOption = speeds.get(index);

        SelectorModel selectorModel = new SelectorModel();
        selectorModel.setStart(start);
        selectorModel.setEnd(end);
        // Pixel bounds are converted with the same native mapping as positionToTime, so times
        // follow the selector's edges.
        selectorModel.setStartTime(JniUtilsTimeline.getTimeByXJNI(context, start, duration, contentWidth));
        selectorModel.setEndTime(JniUtilsTimeline.getTimeByXJNI(context, end, duration, contentWidth));
        selectorModel.setSpeed(speedOption.speed);
        selectorModel.setSelected(true);

        SelectorConfig config = new SelectorConfig();
        config.totalHeight = viewHeight;
        config.handleWidth = handleWidth;
        config.centerTop = topMargin;
        config.bottomOffset = bottomMargin;
        config.leftPadding = leftPadding;
        config.endPadding = endPadding;
        config.selectorStyle = selectorStyle;
        // The SelectorView keeps this view as its listener, which is how drags and speed taps come
        // back here.
        SelectorView selectorView = new SelectorView(context, selectorModel, config, speedOption, this);
        selectorView.setDragging(isDragging);
        selectorLayer.addView(selectorView);
        selectorLayer.invalidate();
        // Notify that the selection was updated.
        if (callback != null) callback.onSelectionUpdated();
    }

    /**
     * Returns clampStartX..clampEndX narrowed by the native call from startX..endX and every
     * current selector; if the native call returns null the clamp bounds come back unchanged.
     */
    public final float[] clampSelection(float startX, float endX, float clampStartX, float clampEndX) {

        ArrayList<SelectorModel> selectors = getSelectors();
        SelectorModel[] arraySelectors = selectors.toArray(new SelectorModel[selectors.size()]);

        float[] clampBounds = JniUtilsTimeline.getLeftRightJNI(context, startX, endX, clampStartX, clampEndX, arraySelectors);

        if (clampBounds != null) {
            clampStartX = clampBounds[0];
            clampEndX = clampBounds[1];

        }
        //trả về kết quả
        return new float[]{clampStartX, clampEndX};
    }

    /**
     * The selector's edges are accepted but only centerX positions the list.
     */
    public void showSpeedPicker(final float speed, final float centerX, float leftX, float rightX, View selectedWindow) {
        if (callback != null) {
            callback.onSpeedPickerShow();
        }
        speedList.setVisibility(View.VISIBLE);
        int selectedIndex = 0;
        for (int i = 0; i < speeds.size(); i++) {
            // The last entry with an exactly equal speed wins; with no match the first entry is
            // marked.
            if (speeds.get(i).speed == speed) {
                selectedIndex = i;
            }
        }

        speedAdapter.selectedIndex = selectedIndex;
        speedAdapter.notifyDataSetChanged();

        // Position the list once it has been laid out and has a width.
        speedList.post(new Runnable() {
            @Override
            public void run() {
                float listWidth = speedList.getWidth();
                float centerLocation = centerX - listWidth / 2f;
                speedList.setX(centerLocation);
                speedList.invalidate();
            }

        });
    }

    public void removeShortSelectors() {
        //remove too short selector
        for (int i = 0; i < selectorLayer.getChildCount(); i++) {
            if (selectorLayer.getChildAt(i) instanceof SelectorView) {
                SelectorModel model = ((SelectorView) selectorLayer.getChildAt(i)).toModel();
                // Ranges 1 px wide or less are removed.
                if (model.getEnd() - model.getStart() <= 1.0f) {
                    selectorLayer.removeViewAt(i);
                    // Steps back so the child that shifted into slot i is also checked.
                    i--;
                }
            }
        }
    }

    /**
     * Rebinds the selector to the chosen speed, then sends onSelectionUpdated before
     * onSelectionChanged.
     */
    public final void applySpeed(SelectorView selectorView, SpeedOption speed) {
        selectorView.bindInfo(speed);
        if (callback != null) {
            callback.onSelectionUpdated();
        }
        if (callback != null) {
            callback.onSelectionChanged();
        }
    }

    /**
     * Returns the first selected selector's model, or null if none is selected.
     */
    public SelectorModel getSelectedModel() {
        for (int j = 0; j < selectorLayer.getChildCount(); j++) {
            if (selectorLayer.getChildAt(j) instanceof SelectorView) {
                final SelectorModel choseModel = ((SelectorView) selectorLayer.getChildAt(j)).toModel();
                if (choseModel.isSelected()) {
                    return choseModel;
                }
            }
        }
        return null;
    }

    public SelectorView getSelectedSelector() {
        for (int j = 0; j < selectorLayer.getChildCount(); j++) {
            if (selectorLayer.getChildAt(j) instanceof SelectorView) {
                final SelectorModel choseModel = ((SelectorView) selectorLayer.getChildAt(j)).toModel();
                if (choseModel.isSelected()) {
                    return (SelectorView) selectorLayer.getChildAt(j);
                }
            }
        }
        return null;
    }

    public void scrollByOffset(float offset) {
        if (callback != null) {
            callback.setScrollByPosition(offset);
        }
    }

    public OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return gestureDetector.onTouchEvent(event);
        }
    };


    /**
     * onDown returns true so the detector keeps receiving the gesture and can report a long press.
     */
    public final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }


        @Override
        public void onLongPress(MotionEvent e) {
            if (selectable) {
                hideSpeedPicker();
                // Only presses inside the content band, between the top and bottom margins, create
                // a selection.
                if (e.getY() > topMargin && e.getY() < viewHeight - bottomMargin) {
                    if (callback != null) {
                        callback.onSpeedPickerShow();
                    }
                    if (speedSelectable) {
                        // Overlay x is shifted by one handle width into strip coordinates,
                        // matching the overlay's offset.
                        selectAt(e.getX() - handleWidth);
                    } else if (getSelectors() != null && getSelectors().size() == 0) {
                        selectAt(e.getX() - handleWidth);
                    }
                }
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls and flings are left unhandled.
            return false;


        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    });


    /**
     * Null only before the overlay exists; otherwise a list, empty when there are no selectors.
     */
    public ArrayList<SelectorModel> getSelectors() {
        if (selectorLayer != null) {
            final int childCount = selectorLayer.getChildCount();
            ArrayList<SelectorModel> listSelectors = new ArrayList<>();
            if (childCount > 0) {
                for (int i = 0; i < childCount; i++) {
                    if (selectorLayer.getChildAt(i) instanceof SelectorView) {
                        final SelectorModel model = ((SelectorView) selectorLayer.getChildAt(i)).toModel();
                        listSelectors.add(model);
                    }
                }
            }
            return listSelectors;
        }
        return null;
    }

    /**
     * Closing the picker marks the selected selector as chosen again, since selectAt clears that
     * mark on all of them.
     */
    public void hideSpeedPicker() {
        if (speedList.getVisibility() == View.VISIBLE) {
            speedList.setVisibility(View.GONE);
            SelectorView view = getSelectedSelector();
            if (view != null) {
                view.setChosen(true);
            }
        }
    }

    /**
     * Orders SpeedOption entries by ascending speed, matching the order of the speeds list.
     */
    public class SpeedComparator implements Comparator {


        @Override
        public int compare(Object selectorOption1, Object selectorOption2) {
            SpeedOption option1 = (SpeedOption) selectorOption1;
            SpeedOption option2 = (SpeedOption) selectorOption2;
            return Float.compare(option1.speed, option2.speed);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
