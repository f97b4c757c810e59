// Stand-in for the in-house "more apps" ads library, which can't be had: the panel holds its (empty)
// header and lists no app, no ad is ever served.
package com.inhouse.adslibrary;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MoreAppAd extends LinearLayout {
    public static TextView k;
    public static Typeface m;
    public static int o;

    public MoreAppAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        k = new TextView(context);
        addView(k);
    }

    public void c(String devName) {
    }

    public void a(String packageName, String devName) {
    }

    public static void settextcolor(int color) {
    }
}
