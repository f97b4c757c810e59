/*
 * Implements a draggable time-range selector on a timeline: a RelativeLayout holding left and
 * right handles, a coloured center area, top and bottom frame lines, a delete button and a speed
 * label. The constructor derives the vertical geometry from the config, builds the children, binds
 * the speed option and calls layoutSelection, which sizes and places this view and every child
 * from the pixel edges start and end. The handle touch listeners snapshot the edges on
 * ACTION_DOWN, fetch clamping bounds from the listener, and re-lay the selection on each move.
 * When the finger enters a screen edge zone they start a Handler loop (scrollLeft or scrollRight)
 * that moves one edge and scrolls the timeline every 100 ms until stopAutoScroll. The listeners
 * and loops share the mutable fields start, end, startPos, endPos, bounds, autoScrolling and the
 * tap counters.
 */
package app.timeline.selector;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.MessageBuilder;
import app.timeline.R;
import media.model.SelectorConfig;
import media.model.SpeedOption;
import app.timeline.view.util.DisplayUtils;
import com.torrolin.timelineview.model.SelectorModel;

/**
 * layoutSelection replaces this view's own LayoutParams on every call, so its width and left
 * margin always follow start and end.
 */
public class SelectorView extends RelativeLayout {


    /**
     * start and end are the pixel x positions of the selection edges; the times below are derived
     * from them in layoutSelection, and only while a listener is set.
     */
    public float start = (float) 0.0;// start position of the selector in pixel
    public float end = (float) 0.0;// end position of the selector in pixel
    public long startTime = 0;// the start position as time
    public long endTime = 0;// the end position as time
    public float speed = (float) 0.0;// the speed applied to the selection
    /**
     * These three are captured on ACTION_DOWN so each move is measured from where the gesture
     * began rather than from the previous event.
     */
    public float downRawX = (float) 0.0;// initial onDown raw x position
    public float startPos = (float) 0.0;// the start pos, onDown
    public float endPos = (float) 0.0;// the end pos, onDown
    /**
     * Controls whether the handles, frames, delete button and speed label show, and whether
     * layoutSelection adds a handle width on each side.
     */
    public boolean selected = true;
    /**
     * Every use casts this to VideoTimelineView, so any listener passed in has to be an instance
     * of that class or the casts throw ClassCastException.
     */
    public SelectorListener listener = null;// the listener that notifies the timeline about selection updates

    public Context context;// view context
    public ImageView rightHandle;// the right handle of the view
    public ImageView leftHandle;// the left handle of the view
    public View centerView;// the center area of the view
    public View topFrame;// the top frame line of the view
    public View bottomFrame;// the bottom frame of the view
    public ImageView deleteButton;// the delete button
    public RelativeLayout speedLayout;// the speed info layout
    public TextView speedText;// the current applied speed

    // bounds for selection update => [0] max left; [1] max right allowed for selection area
    public float[] bounds = new float[2];

    public float handleWidth = (float) 0.0;// the default width of arrows(left & right)
    public float centerTop = (float) 0.0;// the start of center view
    public float bottomOffset = (float) 0.0;// end for center view
    public float totalHeight = (float) 0.0;// total height for this layout
    public float frameThickness = (float) 0.0;// height of the frame around selected area
    public float handleHeight = (float) 0.0;// the height of left/right arrows

    /**
     * The fields in this group are derived once in the constructor from the config values.
     */
    public float centerHeight = (float) 0.0;// height of center view;
    public float speedHeight = (float) 0.0;
    public float handleTop = (float) 0.0;
    public float bottomFrameOffset = (float) 0.0;
    public float deleteSize = (float) 0.0;

    /**
     * True while a scroll loop is active; handle moves are ignored while it is set, except to stop
     * the loop when the finger leaves the edge zones.
     */
    public boolean autoScrolling = false;
    /**
     * Screen x limits of the edge zones, one handle width in from each screen edge; a finger
     * beyond them starts auto-scrolling.
     */
    public float leftBound = (float) 0.0;
    public float rightBound = (float) 0.0;
    /**
     * The loop speed starts at half a handle width per tick and grows with the time elapsed since
     * scrollStartTime.
     */
    public long scrollStartTime = 0;
    public float scrollSpeed = (float) 0.0;
    /**
     * Both are replaced by each scrollLeft or scrollRight call; stopAutoScroll removes any pending
     * posts.
     */
    public Handler autoScrollHandler;
    public Runnable autoScrollRunnable;

    public float touchX;
    public float touchY;
    /**
     * Double-tap tracking: tapCount counts downs on the same handle, tapDuration sums their
     * down-to-up times, and the touched flags remember which handle was last pressed so switching
     * handles restarts the count.
     */
    public int tapCount = 0;
    public long tapStartTime;
    public long tapDuration;
    public boolean leftTouched = false;
    public boolean rightTouched = false;

    /**
     * Set from outside through setDragging; the first handle move clears it.
     */
    public boolean dragging = false;


    /**
     * Order matters: listener and selected are stored before any layout, and the children must all
     * exist before bindInfo and layoutSelection, which reference them.
     */
    public SelectorView(Context context, SelectorModel selection, SelectorConfig config, SpeedOption speedOption, SelectorListener listener) {

        super(context);
        new OnLongClickListener() {

            @Override
            public boolean onLongClick(View newV) {
                if (selected) {
                    int[] location = new int[2];
                    newV.getLocationInWindow(location);
                    if (SelectorView.this.listener != null) {
                        ((VideoTimelineView) SelectorView.this.listener).showSpeedPicker(speed, touchX + location[0], touchY + location[1], speedText.getWidth(), speedText);
                    }
                }
                return true;

            }
        };
        new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                touchX = event.getX();
                touchY = event.getY();
                return false;
            }
        };
        this.context = context;
        this.listener = listener;
        // Read before layoutSelection runs, since the initial widths depend on whether handles are
        // shown.
        this.selected = selection.isSelected();

        float positionStart = selection.getStart();
        float positionEnd = selection.getEnd();
        selection.getSpeed();

        totalHeight = config.totalHeight;
        handleWidth = config.handleWidth;

        centerTop = config.centerTop;
        bottomOffset = config.bottomOffset;
        frameThickness = config.frameThickness;
        float initY = config.initY;

        // With totalHeight 100, centerTop 20, bottomOffset 20 and frameThickness 2 this gives
        // centerHeight 60, speedHeight 16, deleteSize 16, handleTop 18, handleHeight 64 and
        // bottomFrameOffset 18.
        centerHeight = totalHeight - (centerTop + bottomOffset);
        speedHeight = bottomOffset - 2 * frameThickness;// subtract the 2 x frameThickness
        deleteSize = centerTop - 2 * frameThickness;

        // Handles start one frame thickness above the center area and extend one below it, so they
        // span from the top frame line to the bottom frame line.
        handleTop = centerTop - frameThickness;
        handleHeight = centerHeight + 2 * frameThickness;
        bottomFrameOffset = bottomOffset - frameThickness;

        leftBound = handleWidth;
        rightBound = DisplayUtils.getScreenWidth(context) - handleWidth;

        //create the views- arrows(left & right), center view, speed info layout
        leftHandle = new ImageView(context);
        leftHandle.setBackgroundResource(R.drawable.left_button);
        leftHandle.setImageResource(R.drawable.left);
        leftHandle.setTag("left");
        leftHandle.setOnTouchListener(leftTouchListener);
        addView(leftHandle);

        rightHandle = new ImageView(context);
        rightHandle.setBackgroundResource(R.drawable.right_button);
        rightHandle.setImageResource(R.drawable.right);
        rightHandle.setTag("right");
        rightHandle.setOnTouchListener(rightTouchListener);
        addView(rightHandle);

        centerView = new View(context);
        centerView.setTag("center");
        centerView.setOnClickListener(centerClickListener);
        addView(centerView);

        deleteButton = new ImageView(context);
        deleteButton.setBackground(context.getResources().getDrawable(R.drawable.delete_circle));
        deleteButton.setImageResource(R.drawable.delete);
        deleteButton.setTag("delete");
        deleteButton.setOnClickListener(deleteClickListener);
        addView(deleteButton);

        topFrame = new View(context);
        topFrame.setBackgroundColor(getResources().getColor(R.color.frameColor));
        topFrame.setTag("top");
        addView(topFrame);

        bottomFrame = new View(context);
        bottomFrame.setBackgroundColor(getResources().getColor(R.color.frameColor));
        bottomFrame.setTag("bottom");
        addView(bottomFrame);

        speedLayout = new RelativeLayout(context);
        speedLayout.setBackground(getResources().getDrawable(R.drawable.circle_bg_selected));
        speedLayout.setTag("speedLay");
        speedLayout.setOnClickListener(speedClickListener);
        addView(speedLayout);

        speedText = new TextView(context);
        speedText.setTextColor(config.textColor);
        // 5 dp of padding converted to pixels for the current display density.
        int pad = (int) DisplayUtils.dpToPx(context, 5);
        speedText.setPadding(pad, pad, pad, pad);
        speedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
        speedText.setShadowLayer(1, 1, 1, Color.BLACK);
        speedText.setTag("speedTxt");
        speedLayout.addView(speedText);

        // bindInfo sets speed and the center colour before the first layout; layoutSelection is
        // called with animation false so the speed label is centred after it has been measured.
        bindInfo(speedOption);
        layoutSelection(positionStart, positionEnd, false);
    }

    /**
     * Only clearing the flag is reported, and onSelectionAdded then always receives false; setting
     * it to true just stores it.
     */
    public void setDragging(boolean drag) {
        this.dragging = drag;
        if(!dragging) {
            if (listener != null) {
                if (((VideoTimelineView) listener).callback != null) {
                    ((VideoTimelineView) listener).callback.onSelectionAdded(dragging);
                }
            }
        }
    }

    /**
     * Every branch returns true, consuming the whole gesture so the handle keeps receiving MOVE
     * and UP events.
     */
    public View.OnTouchListener leftTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Pressing the left handle after the right one discards any half-counted
                    // double tap.
                    leftTouched = true;
                    if(rightTouched){
                        rightTouched = false;// reset the tap counting when switching handles
                        tapCount = 0;
                        tapDuration = 0l;
                    }
                    // Brings this selector in front of its siblings and stops the parent from
                    // intercepting, so parent scrolling cannot take over the drag.
                    prepareTouch(v, false);

                    downRawX = event.getRawX();
                    startPos = start;
                    endPos = end;
                    tapStartTime = System.currentTimeMillis();
                    tapCount++;

                    // A handle press hides any open speed picker and notifies the callback.
                    if (listener != null) {
                        ((VideoTimelineView) listener).hideSpeedPicker();
                        if (((VideoTimelineView) listener).callback != null) {
                            ((VideoTimelineView) listener).callback.onSpeedPickerShow();
                        }
                    }
                    if (listener != null) {
                        // Bounds are fetched once per gesture from the snapshot: bounds[0] is the
                        // smallest allowed start and bounds[1] the largest allowed end.
                        bounds = ((VideoTimelineView) listener).computeBounds(true, startPos, endPos);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // The first move of a drag clears dragging, which reports onSelectionAdded
                    // through setDragging.
                    if(dragging)
                        setDragging(false);

                    // dX is the total movement since the down event: downRawX 300 and raw x 250
                    // give dX -50, so startPos 120 becomes initStart 70.
                    float dX = event.getRawX() - downRawX;
                    float initStart = startPos + dX;
                    float screenX = event.getRawX();
                    String motion = " screenX " + screenX + " screenCompare " + leftBound + "deltaX: " + dX + " automaticScrolling " + autoScrolling;
                    // The finger has come back between the edge zones, so the loop stops and
                    // direct dragging resumes on this same event.
                    if (autoScrolling && screenX > leftBound && screenX < rightBound) {
                        stopAutoScroll();
                    }

                    // bounds is null after ACTION_UP, so moves that arrive without a fresh down
                    // event change nothing.
                    if (autoScrolling || bounds == null) return true;

                    // Finger in the left edge zone while start can still move left: the loop moves
                    // start leftward and scrolls the timeline.
                    if (screenX <= leftBound && initStart > bounds[0]) {//check left limit
                        autoScrolling = true;
                        scrollLeft(dX, true);
                        return true;
                    }

                    // Finger in the right edge zone moving right: the loop moves start rightward;
                    // scrollLeft itself keeps start below endPos.
                    if (screenX >= rightBound && dX > 0) {// check right limit

                        autoScrolling = true;
                        scrollLeft(dX, false);
                        return true;
                    }

                    // Clamp to the minimum, then lay out only while start stays left of end: with
                    // bounds[0] 80 and endPos 200, initStart 70 becomes 80 and the width is 120.
                    if (initStart < bounds[0]) initStart = bounds[0];
                    if (endPos - initStart > 0) {// new selection
                        layoutSelection(initStart, endPos, true);
                    }
                    break;
                }
                // Tap durations add up across the two taps: 180 ms and then 200 ms give 380,
                // within 500, so start jumps to bounds[0]; a slower pair just resets the counters.
                case MotionEvent.ACTION_UP: {
                    String up = "selectorTouchUp: " + event.getRawX();
                    long time = System.currentTimeMillis() - tapStartTime;
                    up = tapCount + " startTapTime " + tapStartTime + " time " + time + " duration " + tapDuration + " maxDuration " + 500;
                    tapDuration += time;
                    if(tapCount == 2){
                        if(tapDuration <= 500){
                            // bounds is read here before it is cleared further down.
                            layoutSelection(bounds[0], endPos, true); //select under duration
                        }
                        tapCount = 0;
                        tapDuration = 0;
                    }
                    // Clearing bounds ends the gesture; the loop is stopped and the callback is
                    // told the selection changed.
                    bounds = null;
                    stopAutoScroll();
                    if (listener != null) {
                        if (((VideoTimelineView) listener).callback != null) {
                            ((VideoTimelineView) listener).callback.onSelectionChanged();
                        }
                    }
                    break;
                }
                // Cancel only stops the loop; bounds and the tap counters stay as they are.
                case MotionEvent.ACTION_CANCEL: {
                    stopAutoScroll();
                    break;
                }

                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Mirrors the left handle but moves end, clamping against bounds[1] and keeping end to the
     * right of startPos.
     */
    public View.OnTouchListener rightTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    rightTouched = true;
                    if(leftTouched){
                        leftTouched = false;// reset the tap counting when switching handles
                        tapCount = 0;
                        tapDuration = 0l;
                    }

                    prepareTouch(v, false);
                    downRawX = event.getRawX();
                    startPos = start;
                    endPos = end;
                    tapStartTime = System.currentTimeMillis();
                    tapCount++;

                    if (listener != null) {
                        ((VideoTimelineView) listener).hideSpeedPicker();
                        if (((VideoTimelineView) listener).callback != null) {
                            ((VideoTimelineView) listener).callback.onSpeedPickerShow();
                        }
                    }
                    if (listener != null) {
                        bounds = ((VideoTimelineView) listener).computeBounds(true, startPos, endPos);
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    if(dragging)
                        setDragging(false);

                    float dX = event.getRawX() - downRawX;
                    float screenX = event.getRawX();
                    // initEnd is the end snapshot shifted by the total finger movement since the
                    // down event.
                    float initEnd = endPos + dX;
                    if (autoScrolling && screenX > leftBound && screenX < rightBound) {
                        stopAutoScroll();
                    }

                    if (autoScrolling || bounds == null) return true;
                    // Finger in the right edge zone moving right while end is below the maximum:
                    // the loop grows end and scrolls the timeline.
                    if (screenX >= rightBound && dX > 0 && initEnd < bounds[1]) {
                        autoScrolling = true;
                        scrollRight(dX, true);
                        return true;
                    }

                    // Dragging the right handle leftward into the left edge zone shrinks the end
                    // (increment false).
                    if (screenX <= leftBound && dX < 0) {
                        autoScrolling = true;
                        scrollRight(dX, false);
                        return true;
                    }
                    // Clamp to the maximum, then lay out only while end stays right of start.
                    if (initEnd > bounds[1]) initEnd = bounds[1];
                    if (initEnd - startPos > 0) {// new selection
                        layoutSelection(startPos, initEnd, true);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    String up = "selectorTouchUp: " + event.getRawX();
                    long time = System.currentTimeMillis() - tapStartTime;
                    up = tapCount + " startTapTime " + tapStartTime + " time " + time + " duration " + tapDuration + " maxDuration " + 500;
                    tapDuration += time;
                    // A quick second tap within 500 ms in total extends end to bounds[1].
                    if(tapCount == 2){
                        if(tapDuration <= 500){
                            layoutSelection(startPos, bounds[1], true); //select under duration
                        }
                        tapCount = 0;
                        tapDuration = 0;
                    }
                    bounds = null;
                    stopAutoScroll();
                    if (listener != null) {
                        if (((VideoTimelineView) listener).callback != null) {
                            ((VideoTimelineView) listener).callback.onSelectionChanged();
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_CANCEL: {
                    stopAutoScroll();
                    break;
                }
                default:
                    break;
            }
            return true;
        }
    };


    /**
     * The option's position value is passed straight to setBackgroundColor, so it is used as a
     * colour int; the speed label is made visible here whatever selected is.
     */
    public void bindInfo(SpeedOption speedOption) {
        speed = speedOption.speed;
        speedLayout.setVisibility(VISIBLE);
        speedText.setText(speedOption.label);
        centerView.setBackgroundColor(speedOption.position);
    }

    /**
     * Select the chosen selector object
     * @param selected whether this selector is the chosen one
     */
    public void setChosen(boolean selected) {

        this.selected = selected;

        leftHandle.setVisibility((selected ? VISIBLE : GONE));
        rightHandle.setVisibility((selected ? VISIBLE : GONE));
        speedLayout.setVisibility(selected ? VISIBLE : GONE);
        topFrame.setVisibility(selected ? VISIBLE : GONE);
        bottomFrame.setVisibility(selected ? VISIBLE : GONE);
        deleteButton.setVisibility(selected ? VISIBLE : GONE);
    }

    /**
     * Stores the edges, converts them to times through the listener, then rebuilds the
     * LayoutParams of this view and every child, so each drag step and loop tick calls it.
     */
    public final void layoutSelection(float start, float end, boolean animation) {

        this.start = start;
        this.end = end;
        if (listener != null) {
            startTime = ((VideoTimelineView) listener).positionToTime(this.start);
            endTime = ((VideoTimelineView) listener).positionToTime(this.end);
        }

        // handleWidth cancels out, so this is end - start.
        float selection_w = end + handleWidth - (start + handleWidth);

        float arrowWidth = 0;
        float left_margin = start + handleWidth;
        float total_w;// width of the whole selector, arrows included
        // With start 100, end 300 and handleWidth 20 a selected view is 240 wide at margin 100;
        // unselected it is 200 wide at margin 120, so the center area covers x 120 to 320 in both
        // cases.
        if (selected) {
            total_w = 2 * handleWidth + selection_w;
            arrowWidth = handleWidth;
            left_margin -= handleWidth;
        } else {
            total_w = selection_w;
        }

        RelativeLayout.LayoutParams rlp = new LayoutParams((int) total_w, RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.setMargins((int) left_margin, 0, 0, 0);
        this.setLayoutParams(rlp);

        RelativeLayout.LayoutParams lp = new LayoutParams((int) arrowWidth, (int) handleHeight);
        lp.setMargins(0, (int) handleTop, 0, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftHandle.setLayoutParams(lp);

        lp = new LayoutParams(Math.round(arrowWidth), (int) handleHeight);
        lp.setMargins(0, (int) handleTop, 0, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightHandle.setLayoutParams(lp);

        lp = new LayoutParams((int) selection_w, (int) centerHeight);
        lp.setMargins(0, (int) centerTop, 0, 0);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        centerView.setLayoutParams(lp);

        // The speed label is speedHeight tall, pinned to the bottom, and centred horizontally
        // below.
        RelativeLayout.LayoutParams rlp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) speedHeight);
        rlp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        speedLayout.setLayoutParams(rlp2);

        // On a first layout the label has not been measured yet, so centring waits for a post;
        // during drags its current width is used at once. With total_w 240 and a label 40 wide, x
        // is 100.
        if (!animation) {
            speedLayout.post(new Runnable() {
                @Override
                public void run() {
                    float mid = (total_w / 2) - (speedLayout.getWidth() / 2.0F);
                    speedLayout.setX(mid);
                }
            });
        } else {
            float mid = (total_w / 2) - (speedLayout.getWidth() / 2.0F);
            speedLayout.setX(mid);
        }

        LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.END_OF);
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
        speedText.setLayoutParams(lp2);

        // The top frame matches the center width and sits at handleTop, level with the top of the
        // handles.
        LayoutParams lp3 = new LayoutParams((int) selection_w, (int) frameThickness);
        lp3.setMargins(0, (int) handleTop, 0, 0);
        lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topFrame.setLayoutParams(lp3);

        // The bottom margin of bottomFrameOffset places this line directly under the center area.
        LayoutParams lp4 = new LayoutParams((int) selection_w, (int) frameThickness);
        lp4.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp4.setMargins(0, 0, 0, (int) (bottomFrameOffset));
        bottomFrame.setLayoutParams(lp4);

        // The delete button sits in the band above the top frame: y is frameThickness and its
        // height deleteSize ends at handleTop, with its right edge on the view's right edge.
        RelativeLayout.LayoutParams lp5 = new LayoutParams((int) deleteSize, (int) deleteSize);
        lp5.setMargins(0, 0, 0, 0);
        deleteButton.setLayoutParams(lp5);
        float delX = total_w - deleteSize;
        deleteButton.setX(delX);
        deleteButton.setY(frameThickness);

        // Exactly one of these two callbacks fires per call when listener and callback are set:
        // onScrollEnded for plain layouts, onSelectionUpdated for animated ones.
        if (listener != null && !animation) {// scroll end is only reported for non-animated layouts
            ((VideoTimelineView) listener).selectable=true;
            if (((VideoTimelineView) listener).callback != null) {
                ((VideoTimelineView) listener).callback.onScrollEnded();
            }
        }
        if (animation) {
            if (listener != null) {
                if (((VideoTimelineView) listener).callback != null) {
                    ((VideoTimelineView) listener).callback.onSelectionUpdated();
                }
            }
        }
    }

    /**
     * Builds a new model each call from the current pixel edges, times, speed and chosen state.
     */
    public SelectorModel toModel() {
        SelectorModel selection = new SelectorModel();
        selection.setStart(start);
        selection.setEnd(end);
        selection.setStartTime(startTime);
        selection.setEndTime(endTime);
        selection.setSpeed(speed);
        selection.setSelected(selected);

        return selection;
    }

    /**
     * Tapping the center of an unchosen selector makes it the only chosen SelectorView in
     * selectorLayer; tapping an already chosen one only brings it to the front.
     */
    public View.OnClickListener centerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // asParent true brings the selector forward but leaves parent interception allowed, so
            // the tap does not block timeline scrolling.
            prepareTouch(v, true);
            if (listener != null) {
                int selectorCount = ((VideoTimelineView) listener).selectorLayer.getChildCount();
                SelectorView selection = (SelectorView) v.getParent();
                MessageBuilder.newBuilder("").append(selection.selected).toString();
                if (!selection.selected) {
                    ((VideoTimelineView) listener).hideSpeedPicker();
                    for (int i = 0; i < selectorCount; i++) {
                        if (((VideoTimelineView) listener).selectorLayer.getChildAt(i) instanceof SelectorView) {
                            SelectorView selectorView = (SelectorView) ((VideoTimelineView) listener).selectorLayer.getChildAt(i);
                            if (!selection.equals(selectorView)) {
                                selectorView.setChosen(false);
                            } else
                                selectorView.setChosen(true);
                        }
                    }
                }
            }
        }
    };

    /**
     * Hides the label and opens the picker at an x built from handleWidth plus the x of the
     * selector's parent, the selector and the label, and at the label's window y.
     */
    public View.OnClickListener speedClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int[] locationInWindow = new int[2];
            v.getLocationInWindow(locationInWindow);
            if (listener != null) {
                speedLayout.setVisibility(GONE);
                float x = handleWidth + ((ViewGroup) ((RelativeLayout) v.getParent()).getParent()).getX() + ((RelativeLayout) v.getParent()).getX() + v.getX();
                ((VideoTimelineView) listener).showSpeedPicker(speed, x, locationInWindow[1], v.getWidth(), v);
            }
        }
    };

    /**
     * A selector is removed only while it is chosen; toModel is used here just to read that flag.
     * Removal is followed by onScrollStarted.
     */
    public View.OnClickListener deleteClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (listener != null) {
                ((VideoTimelineView) listener).hideSpeedPicker();
                if (((SelectorView) v.getParent()).toModel().isSelected()) {
                    ((VideoTimelineView) listener).selectorLayer.removeView(((SelectorView) v.getParent()));
                    if (((VideoTimelineView) listener).callback != null) {
                        ((VideoTimelineView) listener).callback.onScrollStarted();
                    }
                }
            }
        }
    };

    /**
     * v has to be a direct child of a SelectorView for the cast; for handle touches the parent is
     * also told not to intercept for the rest of the gesture.
     */
    public final void prepareTouch(View v, boolean asParent) {
        SelectorView view = (SelectorView) v.getParent();
        view.bringToFront();
        if (!asParent && getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
    }

    /**
     * The flag is cleared first so a runnable already running returns early, and every pending
     * post on the handler is removed.
     */
    public void stopAutoScroll() {
        autoScrolling = false;

        if (autoScrollHandler != null) {
            autoScrollHandler.removeCallbacks(autoScrollRunnable);
            autoScrollHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The Handler binds to the calling thread's looper, the UI thread when called from a touch
     * event; the first tick comes after 100 ms, and each tick moves start by scrollSpeed.
     */
    public final void scrollLeft(final float deltaX, final boolean decrement) {
        this.scrollStartTime = System.currentTimeMillis();
        scrollSpeed = handleWidth / 2;

        autoScrollHandler = new Handler();

        autoScrollRunnable = new Runnable() {
            public void run() {
                if (!autoScrolling)
                    return;

                long time = System.currentTimeMillis();
                long timePassed = time - scrollStartTime;
                // After one second the step grows with time: at 2.5 s with handleWidth 20 it is
                // 2.5 x 10 = 25 px per tick, and at 1 s it equals the starting 10.
                if (timePassed > 1000) {
                    scrollSpeed = (timePassed / 1000.0F) * (handleWidth / 2.0F);
                }

                float factor = decrement ? -scrollSpeed : scrollSpeed;
                // startPos is rewritten before clamping so that a later move with the same dX
                // resumes direct dragging from where the loop left start.
                float startVal = start + factor;
                startPos = startVal - deltaX;
                // Keeps start at or above bounds[0] and, once it passes endPos, puts it half a
                // handle left of end: endPos 200 and handleWidth 20 give 190.
                startVal = startVal < bounds[0] ? bounds[0] : startVal;//limit the scroll left
                startVal = startVal > endPos ? endPos - handleWidth / 2 : startVal;//limit the lefthandle to the end - small offset

                MessageBuilder.newBuilder("")
                        .append(endPos).append(" start ").append(startVal).toString();

                float selectedW = endPos - startVal;
                //avoiding selection w < 0
                if (selectedW > 0) {
                    // The timeline scrolls by the same offset as start moves, so the handle stays
                    // under the finger.
                    layoutSelection(startVal, endPos, true);
                    if (listener != null) {
                        float offset = decrement?-scrollSpeed:scrollSpeed;
                        ((VideoTimelineView) listener).scrollByOffset(offset);
                    }

                    // Reaching either clamp value ends the loop; the repost below still happens,
                    // but the next run sees autoScrolling false and returns without reposting.
                    if (startVal == bounds[0] || startVal == endPos - handleWidth / 2) {
                        stopAutoScroll();
                    }
                }
                autoScrollHandler.postDelayed(autoScrollRunnable, 100);
            }
        };

        autoScrollHandler.postDelayed(autoScrollRunnable, 10 * 10);
    }

    /**
     * Mirrors scrollLeft for the end edge: endPos is rewritten before clamping, and end is kept at
     * or below bounds[1] and at least half a handle right of startPos once it passes it.
     */
    public final void scrollRight(final float deltaX, final boolean increment) {

        this.scrollStartTime = System.currentTimeMillis();
        scrollSpeed = handleWidth / 2;

        autoScrollHandler = new Handler();

        autoScrollRunnable = new Runnable() {
            public void run() {
                if (!autoScrolling)
                    return;

                long time = System.currentTimeMillis();
                long timePassed = time - scrollStartTime;
                if (timePassed > 1000) {
                    scrollSpeed = (timePassed / 1000.0F) * (handleWidth / 2.0F);
                }
                float factor = increment ? scrollSpeed : -scrollSpeed;
                float endVal = end + factor;
                endPos = endVal - deltaX;
                endVal = endVal > bounds[1] ? bounds[1] : endVal;//limit the scroll right
                endVal = endVal < startPos ? startPos + handleWidth / 2 : endVal;//limit the righthandle to the start- small offset

                float selectedW = endVal - startPos;
                //avoiding selection w <0
                if (selectedW > 0) {
                    layoutSelection(startPos, endVal, true);
                    if (listener != null) {
                        float offset = increment?scrollSpeed:-scrollSpeed;
                        ((VideoTimelineView) listener).scrollByOffset(offset);
                    }
                    if (endVal == bounds[1] || endVal == startPos + handleWidth / 2) {
                        stopAutoScroll();
                    }
                }
                autoScrollHandler.postDelayed(autoScrollRunnable, 100);
            }
        };

        autoScrollHandler.postDelayed(autoScrollRunnable, 10 * 10);
    }

    /**
     * Declares no methods; every call made through the listener goes through a cast to
     * VideoTimelineView.
     */
    public interface SelectorListener {

    }

}
