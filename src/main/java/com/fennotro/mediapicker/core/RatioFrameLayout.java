/*
 * Sizes a grid cell so that its height is its width times ratio.
 */
package com.fennotro.mediapicker.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A cell whose height follows its width by the picker's aspect ratio.
 */
public class RatioFrameLayout extends FrameLayout {

    public float ratio = 1f;

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the parent's width counts: 300 px at a ratio of 1.5 gives an exact height of 450
        // px, whatever height was offered.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(widthMeasureSpec,
                View.MeasureSpec.makeMeasureSpec(Math.round(width * ratio), View.MeasureSpec.EXACTLY));
    }
}
