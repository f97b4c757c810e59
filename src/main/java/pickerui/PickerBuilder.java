/*
 * Collects the picker screen's settings as public fields that callers fill in after construction,
 * then turns them into a PickerConfig in build() and wraps that config in a PickerPresenter
 * together with the callback. Most fields are copied across one to one. Some are merged: two flags
 * decide multiple selection, one value sets both grid orientations, and several colour pairs
 * resolve by precedence. Nullable Integer and Boolean fields, and zero ints, are often read as
 * "not set", so the config keeps its own value. Since build() reads the fields only when it runs,
 * changes made after it don't reach the returned presenter.
 */
package pickerui;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fennotro.mediapicker.core.PickerConfig;

import geometry.AspectRatio;
import picker.PickerCallback;
import picker.PickerSession;

/**
 * Settings of the media picker screen's picker, under the names that screen sets; build() hands
 * them to the picker core. Colours are ARGB, sizes dp, icons drawable resources.
 */
public class PickerBuilder {

    public final Context context;
    public final PickerSession session;
    /**
     * Defaults to PickerConfig.ALL and is copied unchanged into the config's mediaKind.
     */
    public int pickerType = PickerConfig.ALL;
    public int selectionType;
    public int displayType;
    public int gridColumns = 3;
    public int selectionLimit = -1;
    public boolean multipleSelection;
    public boolean galleryEnabled;
    public int galleryIcon;
    public String galleryTitle;
    public boolean galleryMultiple;
    public int galleryRequestCode = 1020;
    /**
     * Boxed colours like this one are copied as they are, so a null toolbar, background or status
     * bar colour reaches the config as null.
     */
    public Integer toolbarColor;
    public Integer backgroundColor;
    /**
     * Zero in any of these counts as unset in build(), so a fully transparent colour can't be
     * chosen through them.
     */
    public int tintColor, iconTintColor, checkTintColor, selectedColor, unselectedColor;
    public Integer statusBarColor;
    public String[] mimeTypes;
    public boolean showFolders;
    public int badgeType;
    public boolean badgeEnabled;
    public Integer titleColor;
    public String title;
    public boolean showTitle = true;
    public boolean showBackButton = true;
    public int backIcon;
    public Integer countTextColor;
    public String doneText;
    public int doneTextColor, doneBackgroundColor, doneTextSize;
    public String fontName;
    public boolean showCount;
    public String countFormat;
    public boolean showFileName;
    public boolean showDuration = true;
    /**
     * Only itemSpacing has a default (2); the corner radius is shared by media cells and folders.
     */
    public int itemCornerRadius, itemSpacing = 2, itemPadding;
    public int selectedIcon, unselectedIcon;
    public Integer selectedIconTint, unselectedIconTint;
    public int checkStyle, checkColor, checkSize;
    public int emptyIcon;
    public Integer emptyTextColor;
    public String emptyMessage;
    public boolean showEmptyMessage = true;
    public Integer folderTextColor, folderCountColor, folderBackgroundColor, folderDividerColor;
    public ImageView.ScaleType scaleType;
    /**
     * Defaults to FALSE; build() checks it with Boolean.TRUE.equals, so null also gives the 3:4
     * cells.
     */
    public Boolean squareItems = Boolean.FALSE;
    public Boolean bannerEnabled;
    public String bannerTitle, bannerMessage;
    public int bannerTitleColor, bannerMessageColor, bannerBackgroundColor, bannerIcon;
    public int videoIcon;
    public int overlayWidth, overlayHeight, overlayMargin, overlayPositionX, overlayPositionY;
    public Bitmap overlayBitmap;
    public String footerText;
    public int footerStyle;
    public String subtitle;
    public String noticeText;
    public Integer noticeTextColor, noticeBackgroundColor;
    public PickerCallback callback;

    public PickerBuilder(Context context, PickerSession session) {
        this.context = context;
        this.session = session;
    }

    public PickerPresenter build() {
        PickerConfig c = new PickerConfig(context);
        c.mediaKind = pickerType;
        c.mimeTypes = mimeTypes;
        c.showFolders = showFolders;
        // Either flag is enough: multipleSelection false with selectionType MULTIPLE still turns
        // multiple selection on.
        c.multiple = multipleSelection || selectionType == PickerConfig.MULTIPLE;
        c.limit = selectionLimit;
        c.galleryButton = galleryEnabled;
        c.galleryIcon = galleryIcon;
        c.galleryTitle = galleryTitle;
        c.galleryMultiple = galleryMultiple;
        c.requestCode = galleryRequestCode;
        c.displayType = displayType;
        // A single column count is used for both portrait and landscape.
        c.portraitColumns = c.landscapeColumns = gridColumns;
        // cells are 3:4 unless square ones are asked for
        AspectRatio ratio = Boolean.TRUE.equals(squareItems) ? new AspectRatio(1f, 1f) : new AspectRatio(3f, 4f);
        c.portraitRatio = c.landscapeRatio = ratio;
        c.itemSpacing = itemSpacing;
        // The media cells and folders always get the same corner radius.
        c.itemStyle.cornerRadius = c.folderStyle.cornerRadius = itemCornerRadius;
        c.itemStyle.padding = itemPadding;
        // A null scaleType keeps the config's own scale type for cells and folders.
        if (scaleType != null) c.itemStyle.scaleType = c.folderStyle.scaleType = scaleType;
        // A border is set only when at least one of the two colours is non-zero, and then always 2
        // wide; if only selectedColor is set, unselected cells get border colour 0.
        if (selectedColor != 0 || unselectedColor != 0) {
            c.itemStyle.selectedBorderColor = selectedColor;
            c.itemStyle.borderColor = unselectedColor;
            c.itemStyle.borderWidth = 2;
        }
        // Check colour precedence is selectedIconTint, then checkColor, then checkTintColor. For
        // example, checkColor 0, checkTintColor red and selectedIconTint null give red.
        c.itemStyle.checkColor = checkColor != 0 ? checkColor : checkTintColor;
        if (selectedIconTint != null) c.itemStyle.checkColor = selectedIconTint;
        if (unselectedIconTint != null) c.itemStyle.uncheckColor = unselectedIconTint;
        c.checkIcon = selectedIcon;
        c.uncheckIcon = unselectedIcon;
        c.checkStyle = checkStyle;
        // Zero or negative sizes leave the config's check width and height unchanged.
        if (checkSize > 0) c.itemStyle.checkWidth = c.itemStyle.checkHeight = checkSize;
        c.badge = badgeEnabled;
        c.showFileName = showFileName;
        c.showDuration = showDuration;
        c.videoIcon = videoIcon;
        c.overlay = overlayBitmap;
        c.overlayWidth = overlayWidth;
        c.overlayHeight = overlayHeight;
        c.overlayMargin = overlayMargin;
        c.overlayPositionX = overlayPositionX;
        c.overlayPositionY = overlayPositionY;
        // Null folder colours keep the folder style's defaults.
        if (folderTextColor != null) c.folderStyle.textColor = folderTextColor;
        if (folderBackgroundColor != null) c.folderStyle.backgroundColor = folderBackgroundColor;
        if (folderDividerColor != null) c.folderStyle.dividerColor = folderDividerColor;
        // Unlike the folder colours above, the count colour is copied even when null.
        c.folderCountColor = folderCountColor;

        c.backgroundColor = backgroundColor;
        c.statusBarColor = statusBarColor;
        c.toolbarColor = toolbarColor;
        // iconTintColor wins over tintColor; when both are 0 the config's tint is not touched.
        if (iconTintColor != 0 || tintColor != 0) c.tintColor = iconTintColor != 0 ? iconTintColor : tintColor;
        c.title = title;
        c.subtitle = subtitle;
        c.titleColor = titleColor;
        c.showTitle = showTitle;
        c.showBackButton = showBackButton;
        c.backIcon = backIcon;
        c.fontName = fontName;
        c.showCount = showCount;
        c.countFormat = countFormat;
        c.countTextColor = countTextColor;
        c.doneText = doneText;
        // The done button's colours and text size reach the config only when doneText is set;
        // otherwise the config keeps its own.
        if (doneText != null) {
            c.doneTextColor = doneTextColor;
            c.doneBackgroundColor = doneBackgroundColor;
            c.doneTextSize = doneTextSize;
        }
        c.emptyIcon = emptyIcon;
        c.emptyTextColor = emptyTextColor;
        c.emptyMessage = emptyMessage;
        c.showEmptyMessage = showEmptyMessage;
        // A null bannerEnabled counts as off.
        c.banner = Boolean.TRUE.equals(bannerEnabled);
        c.bannerTitle = bannerTitle;
        c.bannerMessage = bannerMessage;
        c.bannerTitleColor = bannerTitleColor;
        c.bannerMessageColor = bannerMessageColor;
        c.bannerBackgroundColor = bannerBackgroundColor;
        c.bannerIcon = bannerIcon;
        c.noticeText = noticeText;
        c.noticeTextColor = noticeTextColor;
        c.noticeBackgroundColor = noticeBackgroundColor;
        c.footerText = footerText;
        c.footerStyle = footerStyle;
        // The callback is handed to the presenter as its pick listener; the builder's session is
        // not passed on.
        return new PickerPresenter(context, c, callback);
    }
}
