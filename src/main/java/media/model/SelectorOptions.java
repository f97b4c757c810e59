/*
 * Plain holder for timeline settings: sizes start at 0, and speedSelectable and thumbnailVisible
 * start true.
 */
package media.model;

/**
 * Sizes (in pixels), flags and colours of a VideoTimelineView.
 */
public class SelectorOptions {

    public float handleWidth = 0;
    public float topMargin = 0;
    public float bottomMargin = 0;
    public float leftPadding = 0;
    public float endPadding = 0;
    public float viewHeight = 0;
    public float bottomHeight = 0;
    public boolean speedSelectable = true;
    public int selectorStyle = 0;
    public boolean thumbnailVisible = true;
    public int containerBg = 0;
    public int thumbnailListBg = 0;
}
