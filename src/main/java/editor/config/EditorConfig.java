/*
 * Holds pixel sizes, UI flags and colors for the editor views, tied to one Context and one source
 * Uri. The constructor turns fixed dp values into pixels with DisplayUtils.dpToPx on the given
 * context, so the sizes follow that context's display. All fields are public and can be changed
 * after construction.
 */
package editor.config;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import app.timeline.view.util.DisplayUtils;

/***
 *
 * Default dimensions, flags and colors for the editor views
 */

public class EditorConfig {

    /**
     * Used by the constructor for the dp-to-pixel conversions.
     */
    public Context context;
    /**
     * The zero initializers never survive: the constructor assigns every size.
     */
    public float panelWidth = 0;
    public float panelHeight = 0;
    public float cornerRadius = 0;
    public float marginStart = 0;
    public float marginTop = 0;
    public float paddingInner = 0;
    public float knobSize = 0;
    public float strokeWidth = 0;
    public float textSize = 0;



    /**
     * The constructor sets these flags to true again.
     */
    public boolean showHandles = true;
    public boolean showTimeline = true;
    public boolean snapEnabled = true;
    public boolean loopEnabled = true;



    /**
     * Packed ARGB ints from android.graphics.Color; the constructor replaces the zero defaults.
     */
    public int highlightColor = 0;
    public int borderColor = 0;
    public int textColor = 0;
    public int disabledColor = 0;

    /**
     * Stored as passed; may be null.
     */
    public Uri sourceUri = null;

    public EditorConfig(Context context, Uri sourceUri) {

        this.context = context;
        this.sourceUri = sourceUri;

        // setup the defaults based on the context
        panelWidth = DisplayUtils.dpToPx(this.context, 140);
        panelHeight = DisplayUtils.dpToPx(this.context, 50);
        cornerRadius = DisplayUtils.dpToPx(this.context, 12);
        marginStart = DisplayUtils.dpToPx(this.context, 20);
        marginTop = DisplayUtils.dpToPx(this.context, 10);
        paddingInner = DisplayUtils.dpToPx(this.context, 15);
        knobSize = DisplayUtils.dpToPx(this.context, 40);
        strokeWidth = DisplayUtils.dpToPx(this.context, 2);
        textSize = DisplayUtils.dpToPx(this.context, 15);

        // ui flags
        showHandles = true;
        showTimeline = true;
        snapEnabled = true;
        loopEnabled = true;

        // colors
        highlightColor = Color.BLUE;
        borderColor = Color.BLACK;
        textColor = Color.WHITE;
        disabledColor = Color.DKGRAY;


    }

}
