/*
 * VideoView that shrinks one measured side so the view keeps the aspect ratio given by videoWidth
 * and videoHeight.
 */
package com.torrolin.videospeedchanger.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ResizableVideoView extends VideoView {

    /**
     * While either value is 0 the ratio step is skipped and only getDefaultSize applies.
     */
    public int videoWidth = 0;
    public int videoHeight = 0;

    public ResizableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int measuredWidth = getDefaultSize(videoWidth, widthMeasureSpec);
        int measuredHeight = getDefaultSize(videoHeight, heightMeasureSpec);

        // fit the video's aspect ratio inside the measured bounds
        if (videoWidth > 0 && videoHeight > 0) {

            float videoAspectRatio = (float) videoWidth / (float) videoHeight;
            float viewAspectRatio = (float) measuredWidth / (float) measuredHeight;

            // For example, a 1920x1080 video in a 1080x1920 view has ratios 1.78 and 0.56. The
            // video is wider, so the height becomes 1080 / 1.78, which is 607, and the width stays
            // 1080.
            if (videoAspectRatio > viewAspectRatio) {
                measuredHeight = (int) (measuredWidth / videoAspectRatio);
            } else {
                measuredWidth = (int) (measuredHeight * videoAspectRatio);
            }
        }

        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
