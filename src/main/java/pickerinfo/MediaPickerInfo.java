/*
 * Carries the media picker's settings across an Intent as a Parcelable. writeToParcel and the
 * Parcel constructor must handle the fields in exactly the same order, and CREATOR rebuilds an
 * instance through that constructor. Primitive ints are written with writeInt and always arrive
 * with a value. Boxed Integer and Boolean fields go through writeValue/readValue, which keep null,
 * and the strings and mime-type array keep null too. scaleType travels as its enum name.
 */
package pickerinfo;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

/**
 * The media picker screen's settings, handed to it as the "MediaPickerInfo" extra. A null (or 0)
 * setting keeps the picker's default. Colours are ARGB, sizes dp, icons drawable resources.
 */
public class MediaPickerInfo implements Parcelable {

    /**
     * Plain ints always carry a value, 0 unless set, so they cannot mean unset as the boxed fields
     * can.
     */
    public int pickerType, selectionType, displayType, badgeType, checkStyle, checkColor, checkSize,
            footerStyle;
    /**
     * Boxed so that null can mean unset; writeValue(null) is read back as null.
     */
    public Integer gridColumns, selectionLimit, galleryIcon, toolbarColor, backgroundColor, tintColor,
            selectedColor, unselectedColor, statusBarColor, titleColor, backIcon, countTextColor,
            screenBackgroundColor, doneButtonStyle, doneTextColor, doneBackgroundColor, doneTextSize,
            itemCornerRadius, itemSpacing, itemPadding, selectedIcon, selectedIconTint, unselectedIcon,
            unselectedIconTint, emptyIcon, emptyTextColor, folderTextColor, folderCountColor,
            folderBackgroundColor, folderDividerColor, bannerTitleColor, bannerMessageColor,
            bannerBackgroundColor, bannerIcon, videoIcon, overlayWidth, overlayHeight, overlayMargin,
            overlayPositionX, overlayPositionY, noticeTextColor, noticeBackgroundColor, textColor,
            rootBackgroundColor, rootBackgroundResource;
    /**
     * Three-valued: null leaves the picker's choice, while true and false override it.
     */
    public Boolean multipleSelection, galleryEnabled, galleryMultiple, showFolders, badgeEnabled,
            showTitle, showBackButton, showCount, showFileName, showDuration, squareItems,
            bannerEnabled, showEmptyMessage;
    public String galleryTitle, title, doneText, fontName, countFormat, emptyMessage, bannerTitle,
            bannerMessage, overlayDrawableName, footerText, subtitle, noticeText;
    /**
     * May be null; writeStringArray and createStringArray carry a null array as null.
     */
    public String[] mimeTypes;
    /**
     * Sent as its name string and looked up again on reading.
     */
    public ImageView.ScaleType scaleType;

    /**
     * Leaves every boxed, string and array field null and every int at 0.
     */
    public MediaPickerInfo() {
    }

    /**
     * Reads back in the writer's order; one field out of step shifts every later field. For
     * example, reading a written Boolean into an Integer cast throws ClassCastException.
     */
    protected MediaPickerInfo(Parcel in) {
        // One loader is passed to every readValue call below; these values are only Integer and
        // Boolean.
        ClassLoader loader = getClass().getClassLoader();
        pickerType = in.readInt();
        selectionType = in.readInt();
        displayType = in.readInt();
        badgeType = in.readInt();
        checkStyle = in.readInt();
        checkColor = in.readInt();
        checkSize = in.readInt();
        footerStyle = in.readInt();
        // The boxed Integers start here, each preceded by the type tag that writeValue stored.
        gridColumns = (Integer) in.readValue(loader);
        selectionLimit = (Integer) in.readValue(loader);
        galleryIcon = (Integer) in.readValue(loader);
        toolbarColor = (Integer) in.readValue(loader);
        backgroundColor = (Integer) in.readValue(loader);
        tintColor = (Integer) in.readValue(loader);
        selectedColor = (Integer) in.readValue(loader);
        unselectedColor = (Integer) in.readValue(loader);
        statusBarColor = (Integer) in.readValue(loader);
        titleColor = (Integer) in.readValue(loader);
        backIcon = (Integer) in.readValue(loader);
        countTextColor = (Integer) in.readValue(loader);
        screenBackgroundColor = (Integer) in.readValue(loader);
        doneButtonStyle = (Integer) in.readValue(loader);
        doneTextColor = (Integer) in.readValue(loader);
        doneBackgroundColor = (Integer) in.readValue(loader);
        doneTextSize = (Integer) in.readValue(loader);
        itemCornerRadius = (Integer) in.readValue(loader);
        itemSpacing = (Integer) in.readValue(loader);
        itemPadding = (Integer) in.readValue(loader);
        selectedIcon = (Integer) in.readValue(loader);
        selectedIconTint = (Integer) in.readValue(loader);
        unselectedIcon = (Integer) in.readValue(loader);
        unselectedIconTint = (Integer) in.readValue(loader);
        emptyIcon = (Integer) in.readValue(loader);
        emptyTextColor = (Integer) in.readValue(loader);
        folderTextColor = (Integer) in.readValue(loader);
        folderCountColor = (Integer) in.readValue(loader);
        folderBackgroundColor = (Integer) in.readValue(loader);
        folderDividerColor = (Integer) in.readValue(loader);
        bannerTitleColor = (Integer) in.readValue(loader);
        bannerMessageColor = (Integer) in.readValue(loader);
        bannerBackgroundColor = (Integer) in.readValue(loader);
        bannerIcon = (Integer) in.readValue(loader);
        videoIcon = (Integer) in.readValue(loader);
        overlayWidth = (Integer) in.readValue(loader);
        overlayHeight = (Integer) in.readValue(loader);
        overlayMargin = (Integer) in.readValue(loader);
        overlayPositionX = (Integer) in.readValue(loader);
        overlayPositionY = (Integer) in.readValue(loader);
        noticeTextColor = (Integer) in.readValue(loader);
        noticeBackgroundColor = (Integer) in.readValue(loader);
        textColor = (Integer) in.readValue(loader);
        rootBackgroundColor = (Integer) in.readValue(loader);
        rootBackgroundResource = (Integer) in.readValue(loader);
        // The Booleans follow the Integers in the same order as the writer.
        multipleSelection = (Boolean) in.readValue(loader);
        galleryEnabled = (Boolean) in.readValue(loader);
        galleryMultiple = (Boolean) in.readValue(loader);
        showFolders = (Boolean) in.readValue(loader);
        badgeEnabled = (Boolean) in.readValue(loader);
        showTitle = (Boolean) in.readValue(loader);
        showBackButton = (Boolean) in.readValue(loader);
        showCount = (Boolean) in.readValue(loader);
        showFileName = (Boolean) in.readValue(loader);
        showDuration = (Boolean) in.readValue(loader);
        squareItems = (Boolean) in.readValue(loader);
        bannerEnabled = (Boolean) in.readValue(loader);
        showEmptyMessage = (Boolean) in.readValue(loader);
        // readString returns null where writeString was given null.
        galleryTitle = in.readString();
        title = in.readString();
        doneText = in.readString();
        fontName = in.readString();
        countFormat = in.readString();
        emptyMessage = in.readString();
        bannerTitle = in.readString();
        bannerMessage = in.readString();
        overlayDrawableName = in.readString();
        footerText = in.readString();
        subtitle = in.readString();
        noticeText = in.readString();
        // Paired with writeStringArray below; a null array comes back null.
        mimeTypes = in.createStringArray();
        String scale = in.readString();
        // A null name gives a null scaleType. Otherwise valueOf maps the name back to its
        // constant, for example "CENTER_CROP" to CENTER_CROP, and throws IllegalArgumentException
        // for a name that is not a constant.
        scaleType = scale != null ? ImageView.ScaleType.valueOf(scale) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout the constructor above reads; add or move fields
        // in both places together.
        dest.writeInt(pickerType);
        dest.writeInt(selectionType);
        dest.writeInt(displayType);
        dest.writeInt(badgeType);
        dest.writeInt(checkStyle);
        dest.writeInt(checkColor);
        dest.writeInt(checkSize);
        dest.writeInt(footerStyle);
        // writeValue stores a type tag before each value. For example, a null gridColumns reads
        // back as null and 3 as Integer 3.
        dest.writeValue(gridColumns);
        dest.writeValue(selectionLimit);
        dest.writeValue(galleryIcon);
        dest.writeValue(toolbarColor);
        dest.writeValue(backgroundColor);
        dest.writeValue(tintColor);
        dest.writeValue(selectedColor);
        dest.writeValue(unselectedColor);
        dest.writeValue(statusBarColor);
        dest.writeValue(titleColor);
        dest.writeValue(backIcon);
        dest.writeValue(countTextColor);
        dest.writeValue(screenBackgroundColor);
        dest.writeValue(doneButtonStyle);
        dest.writeValue(doneTextColor);
        dest.writeValue(doneBackgroundColor);
        dest.writeValue(doneTextSize);
        dest.writeValue(itemCornerRadius);
        dest.writeValue(itemSpacing);
        dest.writeValue(itemPadding);
        dest.writeValue(selectedIcon);
        dest.writeValue(selectedIconTint);
        dest.writeValue(unselectedIcon);
        dest.writeValue(unselectedIconTint);
        dest.writeValue(emptyIcon);
        dest.writeValue(emptyTextColor);
        dest.writeValue(folderTextColor);
        dest.writeValue(folderCountColor);
        dest.writeValue(folderBackgroundColor);
        dest.writeValue(folderDividerColor);
        dest.writeValue(bannerTitleColor);
        dest.writeValue(bannerMessageColor);
        dest.writeValue(bannerBackgroundColor);
        dest.writeValue(bannerIcon);
        dest.writeValue(videoIcon);
        dest.writeValue(overlayWidth);
        dest.writeValue(overlayHeight);
        dest.writeValue(overlayMargin);
        dest.writeValue(overlayPositionX);
        dest.writeValue(overlayPositionY);
        dest.writeValue(noticeTextColor);
        dest.writeValue(noticeBackgroundColor);
        dest.writeValue(textColor);
        dest.writeValue(rootBackgroundColor);
        dest.writeValue(rootBackgroundResource);
        // The Booleans are written after all the Integers, matching the reader.
        dest.writeValue(multipleSelection);
        dest.writeValue(galleryEnabled);
        dest.writeValue(galleryMultiple);
        dest.writeValue(showFolders);
        dest.writeValue(badgeEnabled);
        dest.writeValue(showTitle);
        dest.writeValue(showBackButton);
        dest.writeValue(showCount);
        dest.writeValue(showFileName);
        dest.writeValue(showDuration);
        dest.writeValue(squareItems);
        dest.writeValue(bannerEnabled);
        dest.writeValue(showEmptyMessage);
        // writeString accepts null, which the reader returns as null.
        dest.writeString(galleryTitle);
        dest.writeString(title);
        dest.writeString(doneText);
        dest.writeString(fontName);
        dest.writeString(countFormat);
        dest.writeString(emptyMessage);
        dest.writeString(bannerTitle);
        dest.writeString(bannerMessage);
        dest.writeString(overlayDrawableName);
        dest.writeString(footerText);
        dest.writeString(subtitle);
        dest.writeString(noticeText);
        // Kept before scaleType so the reader's createStringArray call lines up.
        dest.writeStringArray(mimeTypes);
        // The enum is written by name, or as null when unset.
        dest.writeString(scaleType != null ? scaleType.name() : null);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * The platform finds this public static field by the name CREATOR to rebuild instances from a
     * parcel.
     */
    public static final Creator<MediaPickerInfo> CREATOR = new Creator<MediaPickerInfo>() {
        @Override
        public MediaPickerInfo createFromParcel(Parcel in) {
            return new MediaPickerInfo(in);
        }

        @Override
        public MediaPickerInfo[] newArray(int size) {
            // Returns an array of nulls of the requested size, for parcels that hold arrays of
            // this type.
            return new MediaPickerInfo[size];
        }
    };
}
