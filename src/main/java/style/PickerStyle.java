package style;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Look of one kind of picker element (the tabs, the folders or the media cells). Colours are ARGB,
 * sizes dp, text sizes sp; image names are drawable names.
 */
public class PickerStyle {

    public int layoutType;
    public int textColor = 0xFF000000;
    public int selectedTextColor = 0xFF000000;
    public int backgroundColor;
    public int selectedBackgroundColor;
    public int textSize = 14;
    public String fontName;
    public int gravity;
    public int borderColor;
    public int selectedBorderColor;
    public int borderWidth;
    public int cornerRadius;
    public int padding;
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
    public String placeholderImage;
    public int placeholderWidth;
    public int placeholderHeight;
    public String errorImage;
    public boolean showText = true;
    public int iconWidth;
    public int iconHeight;
    public int iconMargin;
    public Bitmap iconBitmap;
    public int overlayWidth;
    public int overlayHeight;
    public Boolean highlightSelected;
    public int checkColor;
    public int uncheckColor;
    public int dividerColor;
    public boolean showCheckMark = true;
    public String checkImage;
    public String uncheckImage;
    public int checkWidth = 24;
    public int checkHeight = 24;
    public int checkMargin = 4;
    public int checkPadding;

    public PickerStyle(Context context) {
    }
}
