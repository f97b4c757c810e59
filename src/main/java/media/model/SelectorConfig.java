package media.model;

import android.graphics.Color;

/**
 * Geometry and text colour of one SelectorView, in pixels.
 */
public class SelectorConfig {

    public float totalHeight = 0;
    public float handleWidth = 0;
    public float centerTop = 0;
    public float bottomOffset = 0;
    public float leftPadding = 0;
    public float endPadding = 0;
    public int selectorStyle = 0;
    public float frameThickness = 4;
    public float initY = 0;
    public int textColor = Color.WHITE;
}
