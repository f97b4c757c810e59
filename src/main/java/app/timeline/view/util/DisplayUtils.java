package app.timeline.view.util;

import android.content.Context;

/**
 * Screen size and dp conversion for the timeline and the editor screens.
 */
public final class DisplayUtils {

    /**
     * Half the width of a new selector, in dp.
     */
    public static final int SELECT_MARGIN = 30;

    /**
     * The speed of a part that plays unchanged.
     */
    public static final float NORMAL_SPEED = 1f;

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
