/*
 * Holds the picker's settings as public fields, with defaults set in the initialisers and the
 * constructor. The adapters and the media store loader only read these fields.
 */
package com.fennotro.mediapicker.core;

import android.content.Context;
import android.graphics.Bitmap;

import geometry.AspectRatio;
import style.PickerStyle;

/**
 * The settings the picker core works from. Each builder fills one from its own fields.
 */
public class PickerConfig {

    /**
     * Values of mediaKind. The loader lists images for any kind but VIDEOS and videos for any kind
     * but IMAGES, so ALL or an unknown value lists both.
     */
    public static final int IMAGES = 1;
    public static final int VIDEOS = 2;
    public static final int ALL = 3;
    /** selection setting that lets several items be picked; the other values pick on tap */
    public static final int MULTIPLE = 1;
    /** display setting that shows one item per row */
    public static final int LIST = 2;
    public static final int CHECK_BORDER = 2;
    /** sort setting that lists the oldest first; any other lists the newest first */
    public static final int OLDEST_FIRST = 2;

    // what is listed
    public int mediaKind;
    /**
     * MIME patterns in which * stands for any text; null or an empty array applies no filter.
     */
    public String[] mimeTypes;
    /**
     * Extensions without the dot, matched against the end of the file name or the MIME subtype;
     * null or an empty array applies no filter.
     */
    public String[] extensions;
    public int sortOrder;
    public boolean showFolders;
    public boolean showTabs;

    // how it picks
    public boolean multiple;
    public int limit;
    public int requestCode;
    public boolean galleryButton;
    public boolean galleryMultiple;
    public String galleryTitle;
    public int galleryIcon;

    // grid
    public int displayType;
    public int portraitColumns;
    public int landscapeColumns;
    public int folderColumns = 2;
    /**
     * A cell's shape as width and height; MediaAdapter uses height divided by width of the ratio
     * it is given.
     */
    public AspectRatio portraitRatio = new AspectRatio(1f, 1f);
    public AspectRatio landscapeRatio = new AspectRatio(1f, 1f);
    public int itemSpacing = 2;
    public PickerStyle tabStyle;
    public PickerStyle folderStyle;
    public PickerStyle itemStyle;
    public int checkStyle;
    /**
     * Drawable resource ids; 0 falls back to the item style's check images, then to the built-in
     * drawables.
     */
    public int checkIcon;
    public int uncheckIcon;
    public boolean badge;
    public boolean showFileName;
    public boolean showDuration = true;
    public boolean showFileSize;
    /**
     * Shown on video cells only when no overlay bitmap is set; 0 shows nothing.
     */
    public int videoIcon;
    public Bitmap overlay;
    public int overlayWidth;
    public int overlayHeight;
    public int overlayMargin;
    public int overlayPositionX;
    public int overlayPositionY;
    /**
     * Null leaves the folder count in the folder style's text colour.
     */
    public Integer folderCountColor;

    // screen
    public Integer backgroundColor;
    public Integer statusBarColor;
    public Integer toolbarColor;
    public Integer tintColor;
    public String title;
    public String subtitle;
    public Integer titleColor;
    public String titleFont;
    public int titleSize = 18;
    public boolean titleBold;
    public int titleGravity;
    public boolean showTitle = true;
    public boolean showBackButton = true;
    public int backIcon;
    public Bitmap toolbarIcon;
    public int toolbarIconWidth;
    public int toolbarIconHeight;
    public int toolbarIconMargin;
    public String fontName;
    public Integer tabTextColor;
    public Integer tabSelectedTextColor;
    public Integer tabBackgroundColor;
    public Integer tabSelectedBackgroundColor;
    public Integer tabBorderColor;
    public String tabBorder;
    public boolean showDivider;
    public boolean showCount;
    public String countFormat;
    public Integer countTextColor;
    public String doneText;
    public Integer doneTextColor;
    public Integer doneBackgroundColor;
    public int doneTextSize;
    public boolean showEmptyMessage = true;
    public String emptyMessage;
    public Integer emptyTextColor;
    public int emptyIcon;
    public boolean banner;
    public String bannerTitle;
    public String bannerMessage;
    public int bannerTitleColor;
    public int bannerMessageColor;
    public int bannerBackgroundColor;
    public int bannerIcon;
    public String noticeText;
    public Integer noticeTextColor;
    public Integer noticeBackgroundColor;
    public String footerText;
    public int footerStyle;

    /**
     * Each style gets its own object, so changing the folder style does not change the item or tab
     * style.
     */
    public PickerConfig(Context context) {
        tabStyle = new PickerStyle(context);
        folderStyle = new PickerStyle(context);
        itemStyle = new PickerStyle(context);
    }
}
