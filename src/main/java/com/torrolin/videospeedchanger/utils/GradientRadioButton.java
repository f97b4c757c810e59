/*
 * Radio button whose text is white while checked and purple_700 otherwise.
 */
package com.torrolin.videospeedchanger.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;

import com.torrolin.videospeedchanger.R;

public class GradientRadioButton extends AppCompatRadioButton {

    public GradientRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The colour is applied again after every layout pass, so the text matches the checked state
     * even if that state was changed without going through this class's setChecked.
     */
    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Force the text color based on the current state
        if (isChecked()) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            setTextColor(ContextCompat.getColor(getContext(), R.color.purple_700));
        }
    }

    /**
     * Covers changes of checked state between layout passes, so the new colour shows at once.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        if (checked) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            setTextColor(ContextCompat.getColor(getContext(), R.color.purple_700));
        }
    }
}
