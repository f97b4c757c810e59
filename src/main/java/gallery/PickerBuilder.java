/*
 * Collects the picker's settings in public fields. build copies them into a fresh PickerConfig and
 * wraps it in a PickerPresenter, with a listener that forwards to the session. Fields must be set
 * before build, since later changes don't reach a config that was already built. Settings that are
 * objects (styles, ratios, placeholder and error images, scale type) keep the config's own
 * defaults when left null.
 */
package gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.fennotro.mediapicker.core.PickListener;
import com.fennotro.mediapicker.core.PickerConfig;
import com.fennotro.mediapicker.core.PickerCore;

import java.util.ArrayList;

import geometry.AspectRatio;
import picker.PickerSession;
import style.PickerStyle;

/**
 * Settings of the select-video screen's picker, under the names that screen sets; build() hands
 * them to the picker core. A pick goes to the session's onVideoPicked.
 */
public class PickerBuilder {

    public final Context context;
    public final PickerSession session;
    public int pickerMode;
    public int toolbarColor;
    public int toolbarIconHeight, toolbarIconWidth;
    public int toolbarIconMargin;
    public Bitmap toolbarIcon;
    public int toolbarIconInnerHeight, toolbarIconInnerWidth;
    public int statusBarColor;
    public String backIconName;
    public int backIconHeight, backIconWidth;
    public int backIconMargin;
    public String titleFont;
    public int titleSize = 18;
    public Boolean titleBold;
    /**
     * The default font asset for the title when titleFont is null, and for the empty text, the
     * footer and any tab whose style names no font.
     */
    public String fontName;
    public Integer tabTextColor;
    public Integer tabSelectedTextColor;
    public Integer tabBackgroundColor;
    public Integer tabSelectedBackgroundColor;
    public int tabBorderColor;
    public int titleGravity;
    public int selectionMode;
    public String[] fileExtensions;
    /**
     * -1 means no cap, since the core treats any limit of 0 or below as unlimited.
     */
    public int maxSelection = -1;
    public int backgroundColor;
    public boolean showTabs;
    public int tabIndicatorColor;
    public String tabBorderDrawable;
    public boolean showDivider;
    /**
     * The request code under which the system gallery's result returns to the activity.
     */
    public int requestCode = 1020;
    public int emptyTextColor;
    public PickerStyle tabStyle, albumStyle, listStyle;
    public int gridType;
    public boolean showFolders;
    public int requestType;
    public int portraitColumns = 3;
    public AspectRatio portraitRatio;
    public int landscapeColumns = 4;
    public AspectRatio landscapeRatio;
    public int folderColumns = 2;
    public Boolean showFileSize;
    public int sortOrder;
    public Boolean showFileName;
    public String placeholderImage;
    public int placeholderHeight, placeholderWidth;
    public String errorImage;
    public ImageView.ScaleType scaleType;

    public PickerBuilder(Context context, PickerSession session) {
        this.context = context;
        this.session = session;
    }

    public PickerPresenter build() {
        PickerConfig c = new PickerConfig(context);
        c.mediaKind = pickerMode;
        c.extensions = fileExtensions;
        c.sortOrder = sortOrder;
        c.showFolders = showFolders;
        c.showTabs = showTabs;
        // Only a selectionMode equal to PickerConfig.MULTIPLE turns on multiple picks; any other
        // value means single pick.
        c.multiple = selectionMode == PickerConfig.MULTIPLE;
        c.limit = maxSelection;
        c.requestCode = requestCode;
        c.displayType = gridType;
        c.portraitColumns = portraitColumns;
        c.landscapeColumns = landscapeColumns;
        c.folderColumns = folderColumns;
        if (portraitRatio != null) c.portraitRatio = portraitRatio;
        if (landscapeRatio != null) c.landscapeRatio = landscapeRatio;
        if (tabStyle != null) c.tabStyle = tabStyle;
        if (albumStyle != null) c.folderStyle = albumStyle;
        if (listStyle != null) c.itemStyle = listStyle;
        // These are written into itemStyle after listStyle may have replaced it, so they also
        // apply to a given listStyle.
        if (placeholderImage != null) c.itemStyle.placeholderImage = placeholderImage;
        if (errorImage != null) c.itemStyle.errorImage = errorImage;
        if (scaleType != null) c.itemStyle.scaleType = scaleType;
        // The Boolean settings treat null as false.
        c.showFileName = Boolean.TRUE.equals(showFileName);
        c.showFileSize = Boolean.TRUE.equals(showFileSize);
        c.backgroundColor = backgroundColor;
        c.statusBarColor = statusBarColor;
        c.toolbarColor = toolbarColor;
        c.toolbarIcon = toolbarIcon;
        c.toolbarIconWidth = toolbarIconWidth;
        c.toolbarIconHeight = toolbarIconHeight;
        c.toolbarIconMargin = toolbarIconMargin;
        // The back icon name is turned into a drawable id here. A null or unknown name gives 0,
        // and the layout's own icon stays.
        c.backIcon = PickerCore.drawableId(context, backIconName);
        c.titleFont = titleFont;
        c.titleSize = titleSize;
        c.titleBold = Boolean.TRUE.equals(titleBold);
        c.titleGravity = titleGravity;
        c.fontName = fontName;
        c.tabTextColor = tabTextColor;
        c.tabSelectedTextColor = tabSelectedTextColor;
        c.tabBackgroundColor = tabBackgroundColor;
        c.tabSelectedBackgroundColor = tabSelectedBackgroundColor;
        c.tabBorderColor = tabBorderColor;
        c.tabBorder = tabBorderDrawable;
        c.showDivider = showDivider;
        c.emptyTextColor = emptyTextColor;
        // onPicked forwards only the first uri, so the session gets one video. onCancelled arrives
        // when back is pressed with no folder open.
        PickListener listener = new PickListener() {
            @Override
            public void onPicked(ArrayList<Uri> uris) {
                session.onVideoPicked(uris.get(0));
            }

            @Override
            public void onCancelled() {
                session.onPickerBack();
            }
        };
        // The session is passed to the presenter as well as being used by the listener.
        return new PickerPresenter(context, c, listener, session);
    }
}
