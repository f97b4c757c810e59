/*
 * Drives a media picker screen. setUp binds a PickerConfig onto a PickerRootView and attaches the
 * media and folder grids. load reads the media store into mediaList and folderList, and show
 * decides which grid, or the empty message, is visible. Three pieces of state are shared: show
 * reads foldersPage, openFolder and selectedList, and each navigation method changes them and then
 * calls show. Taps reach onItemClick, done, back and openGallery, which report to the
 * PickListener. setUp must run before load or show, since both use the adapters and the view that
 * it sets.
 */
package com.fennotro.mediapicker.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.mediapicker.R;
import com.torrolin.videospeedchanger.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;

import style.PickerStyle;

/**
 * The one picker behind both presenters: it lists the media store's items (all of them, or by
 * folder), takes single or multiple picks up to the limit, opens the system gallery and hands the
 * result to its listener.
 */
public class PickerCore {

    public Context context;
    public PickerConfig config;
    public PickListener listener;
    /**
     * Replaced as a whole by load; the adapter is handed the current list on each show.
     */
    public ArrayList<MediaItem> mediaList = new ArrayList<>();
    public ArrayList<MediaFolder> folderList = new ArrayList<>();
    /**
     * Picks made in multiple mode, in tap order; done reports them in that order. load and the
     * page methods leave it as it is, so picks survive reloads and page changes.
     */
    public ArrayList<MediaItem> selectedList = new ArrayList<>();
    public MediaAdapter mediaAdapter;
    public FolderAdapter folderAdapter;
    public RecyclerView recyclerView;
    public RecyclerView folderRecyclerView;
    /**
     * Set by setUp; every method that touches widgets reads it, so those methods need setUp first.
     */
    public PickerRootView view;
    /** the folder whose items are shown, or null */
    public MediaFolder openFolder;
    /** whether the folder grid is the current page */
    public boolean foldersPage;
    /**
     * Font cache keyed by asset path. A font that failed to load is stored as null, so it is not
     * tried again.
     */
    private final HashMap<String, Typeface> typefaces = new HashMap<>();

    public PickerCore(Context context, PickerConfig config, PickListener listener) {
        this.context = context;
        this.config = config;
        this.listener = listener;
    }

    /** Binds the settings to the view and sets up both grids. */
    protected void setUp(PickerRootView root) {
        // Keeps the root and both grids for show, updateSelection and the adapters to use later.
        view = root;
        recyclerView = root.grid;
        folderRecyclerView = root.folders;
        PickerConfig c = config;
        if (c.backgroundColor != null) root.setBackgroundColor(c.backgroundColor);
        // Only a given status bar colour needs this cast, and then the context must be an
        // Activity.
        if (c.statusBarColor != null) {
            ((Activity) context).getWindow().setStatusBarColor(c.statusBarColor);
        }

        if (c.toolbarColor != null) root.toolbar.setBackgroundColor(c.toolbarColor);
        root.back.setVisibility(c.showBackButton ? View.VISIBLE : View.GONE);
        if (c.backIcon != 0) root.back.setImageResource(c.backIcon);
        root.back.setOnClickListener(v -> back());
        // The icon is sized only when a bitmap is given; otherwise it is hidden and its size
        // settings are unused.
        if (c.toolbarIcon != null) {
            root.toolbarIcon.setImageBitmap(c.toolbarIcon);
            size(root.toolbarIcon, c.toolbarIconWidth, c.toolbarIconHeight, c.toolbarIconMargin);
        } else {
            root.toolbarIcon.setVisibility(View.GONE);
        }
        root.title.setText(c.title);
        // The title shows only when it is enabled and non-null.
        root.title.setVisibility(c.showTitle && c.title != null ? View.VISIBLE : View.GONE);
        root.title.setTextSize(c.titleSize);
        // titleFont wins over the shared fontName. A null or unloadable font gives the default
        // typeface in the bold or normal style.
        root.title.setTypeface(typeface(c.titleFont != null ? c.titleFont : c.fontName), c.titleBold ? Typeface.BOLD : Typeface.NORMAL);
        if (c.titleGravity != 0) root.title.setGravity(c.titleGravity);
        if (c.subtitle != null) {
            root.subtitle.setText(c.subtitle);
            root.subtitle.setVisibility(View.VISIBLE);
        }
        // titleColor tints the title, subtitle, count and gallery texts alike; countTextColor
        // below then overrides it for the count alone.
        for (TextView text : new TextView[]{root.title, root.subtitle, root.count, root.gallery}) {
            if (c.titleColor != null) text.setTextColor(c.titleColor);
        }
        if (c.countTextColor != null) root.count.setTextColor(c.countTextColor);
        if (c.tintColor != null) root.back.setColorFilter(c.tintColor);

        if (c.galleryButton) {
            root.gallery.setVisibility(View.VISIBLE);
            if (c.galleryTitle != null) root.gallery.setText(c.galleryTitle);
            if (c.galleryIcon != 0) root.gallery.setCompoundDrawablesWithIntrinsicBounds(c.galleryIcon, 0, 0, 0);
            root.gallery.setOnClickListener(v -> openGallery());
        }
        // The done button and the count appear only in multiple mode; in single mode a tap reports
        // at once, as onItemClick shows.
        if (c.multiple) {
            root.done.setVisibility(View.VISIBLE);
            if (c.doneText != null) root.done.setText(c.doneText);
            if (c.doneTextColor != null) root.done.setTextColor(c.doneTextColor);
            if (c.doneBackgroundColor != null) root.done.setBackgroundColor(c.doneBackgroundColor);
            if (c.doneTextSize > 0) root.done.setTextSize(c.doneTextSize);
            root.done.setOnClickListener(v -> done());
            root.count.setVisibility(c.showCount ? View.VISIBLE : View.GONE);
        }

        // A null or empty notice text keeps the notice hidden.
        if (c.noticeText != null && !c.noticeText.isEmpty()) {
            root.notice.setText(c.noticeText);
            root.notice.setVisibility(View.VISIBLE);
            if (c.noticeTextColor != null) root.notice.setTextColor(c.noticeTextColor);
            if (c.noticeBackgroundColor != null) root.notice.setBackgroundColor(c.noticeBackgroundColor);
        }
        if (c.banner) {
            root.banner.setVisibility(View.VISIBLE);
            root.banner.setBackgroundColor(c.bannerBackgroundColor);
            root.bannerTitle.setText(c.bannerTitle);
            root.bannerTitle.setTextColor(c.bannerTitleColor);
            root.bannerMessage.setText(c.bannerMessage);
            root.bannerMessage.setTextColor(c.bannerMessageColor);
            if (c.bannerIcon != 0) root.bannerIcon.setImageResource(c.bannerIcon);
        }
        // Tabs appear only when both tabs and folders are on. Without tabs there is no way to
        // switch, so the start page is fixed: the folder grid when showFolders is set, the media
        // grid if not.
        if (c.showTabs && c.showFolders) {
            root.tabs.setVisibility(View.VISIBLE);
            // A tabBorder name that matches no drawable gives 0, and the layout's own background
            // stays.
            if (drawableId(c.tabBorder) != 0) root.tabs.setBackgroundResource(drawableId(c.tabBorder));
            root.tabAll.setOnClickListener(v -> showPage(false));
            root.tabFolders.setOnClickListener(v -> showPage(true));
        } else {
            foldersPage = c.showFolders;
        }
        if (c.showDivider) {
            root.divider.setVisibility(View.VISIBLE);
            if (c.itemStyle.dividerColor != 0) root.divider.setBackgroundColor(c.itemStyle.dividerColor);
        }
        if (c.emptyMessage != null) root.emptyText.setText(c.emptyMessage);
        if (c.emptyTextColor != null) root.emptyText.setTextColor(c.emptyTextColor);
        root.emptyText.setTypeface(typeface(c.fontName));
        if (c.emptyIcon != 0) {
            root.emptyIcon.setImageResource(c.emptyIcon);
            root.emptyIcon.setVisibility(View.VISIBLE);
        }
        if (c.footerText != null) {
            root.footer.setText(c.footerText);
            root.footer.setTypeface(typeface(c.fontName), c.footerStyle);
            root.footer.setVisibility(View.VISIBLE);
        }

        // The column count and cell ratio are chosen once here, from the orientation at setup. For
        // example, portraitColumns 3 in portrait gives 3 columns, LIST always gives 1, and a count
        // of 0 or below becomes 1.
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int columns = c.displayType == PickerConfig.LIST ? 1 : landscape ? c.landscapeColumns : c.portraitColumns;
        recyclerView.setLayoutManager(new GridLayoutManager(context, Math.max(1, columns)));
        folderRecyclerView.setLayoutManager(new GridLayoutManager(context, Math.max(1, c.folderColumns)));
        // One decoration serves both grids. It reads config.itemSpacing on each layout pass and
        // gives each side half of it, so two neighbours add up to the full spacing. For example, a
        // spacing of 8 dp puts 4 dp on each side of a cell.
        RecyclerView.ItemDecoration spacing = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View child, RecyclerView parent, RecyclerView.State state) {
                int half = dp(config.itemSpacing) / 2;
                outRect.set(half, half, half, half);
            }
        };
        recyclerView.addItemDecoration(spacing);
        folderRecyclerView.addItemDecoration(spacing);
        mediaAdapter = new MediaAdapter(this, landscape ? c.landscapeRatio : c.portraitRatio);
        folderAdapter = new FolderAdapter(this);
        recyclerView.setAdapter(mediaAdapter);
        folderRecyclerView.setAdapter(folderAdapter);
    }

    /** Reads the media store again and shows the current page. */
    public void load() {
        // The lists are rebuilt, so the folder that was open is looked up again by id in the new
        // folderList. If that folder is gone, openFolder stays null and the current page shows
        // instead.
        mediaList = MediaStoreLoader.load(context, config);
        folderList = MediaStoreLoader.folders(mediaList);
        if (openFolder != null) {
            MediaFolder current = openFolder;
            openFolder = null;
            for (MediaFolder folder : folderList) {
                if (folder.id.equals(current.id)) openFolder = folder;
            }
        }
        show(null);
    }

    /** Shows the current page, or only the given message where the grid would be. */
    public void show(String message) {
        PickerRootView root = view;
        // The folder grid shows only on the folders page with no folder open; an open folder
        // always shows its items in the media grid.
        boolean folders = foldersPage && openFolder == null;
        ArrayList<MediaItem> items = openFolder != null ? openFolder.items : mediaList;
        // Both adapters get fresh lists even when hidden, so switching pages needs no reload.
        mediaAdapter.setItems(items);
        folderAdapter.setFolders(folderList);
        // A message always counts as empty and hides both grids; otherwise emptiness is judged on
        // the list of the page that would show.
        boolean empty = message != null || (folders ? folderList.isEmpty() : items.isEmpty());
        root.grid.setVisibility(!empty && !folders ? View.VISIBLE : View.GONE);
        root.folders.setVisibility(!empty && folders ? View.VISIBLE : View.GONE);
        // Without a message, the empty view shows only if showEmptyMessage is set; a passed
        // message shows either way.
        root.empty.setVisibility(empty && (config.showEmptyMessage || message != null) ? View.VISIBLE : View.GONE);
        if (message != null) {
            root.emptyText.setText(message);
        } else if (config.emptyMessage == null) {
            root.emptyText.setText(R.string.picker_empty);
        }
        // Tabs are restyled on each show because the selected look follows foldersPage; while the
        // tabs are hidden this is skipped.
        if (root.tabs.getVisibility() == View.VISIBLE) {
            styleTab(root.tabAll, !foldersPage);
            styleTab(root.tabFolders, foldersPage);
        }
        updateSelection();
    }

    /**
     * Switching pages always closes any open folder, so the all tab shows mediaList and the
     * folders tab shows the folder grid.
     */
    public void showPage(boolean folders) {
        foldersPage = folders;
        openFolder = null;
        show(null);
    }

    /**
     * foldersPage is left as it is, so back returns to whichever page the folder was opened from.
     */
    public void openFolder(MediaFolder folder) {
        openFolder = folder;
        show(null);
    }

    /**
     * With no listener a tap does nothing. In single mode the tapped item is reported alone at
     * once. In multiple mode a tap toggles the item in selectedList, and a limit of 0 or below
     * means no cap. For example, with a limit of 3 and three picks, a fourth new item is ignored,
     * while tapping a picked item still removes it.
     */
    public void onItemClick(MediaItem item) {
        if (listener == null) return;
        if (!config.multiple) {
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(item.uri);
            listener.onPicked(uris);
            return;
        }
        if (selectedList.contains(item)) {
            selectedList.remove(item);
        } else if (config.limit <= 0 || selectedList.size() < config.limit) {
            selectedList.add(item);
        }
        updateSelection();
    }

    /**
     * Redraws every cell and the count. The count is countFormat filled with the number, so "%d
     * selected" with two picks gives "2 selected"; without a format it is the bare number. Done is
     * enabled only with at least one pick.
     */
    private void updateSelection() {
        mediaAdapter.notifyDataSetChanged();
        int n = selectedList.size();
        view.count.setText(config.countFormat != null ? String.format(config.countFormat, n) : String.valueOf(n));
        view.done.setEnabled(n > 0);
    }

    /**
     * Nothing happens with no listener or no picks. selectedList is not cleared here, so a second
     * done reports the same picks again.
     */
    public void done() {
        if (listener == null || selectedList.isEmpty()) return;
        ArrayList<Uri> uris = new ArrayList<>();
        for (MediaItem item : selectedList) uris.add(item.uri);
        listener.onPicked(uris);
    }

    /** One step back: out of an open folder, else the picker is left. */
    public void back() {
        // An open folder closes back to its page; only with no folder open does the listener hear
        // of a cancel.
        if (openFolder != null) {
            openFolder = null;
            show(null);
        } else if (listener != null) {
            listener.onCancelled();
        }
    }

    /** Opens the system's picker; the activity gets the result under the configured request code. */
    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] types = config.mimeTypes;
        if (types == null || types.length == 0) {
            types = config.mediaKind == PickerConfig.VIDEOS ? new String[]{"video/*"}
                    : config.mediaKind == PickerConfig.IMAGES ? new String[]{"image/*"} : new String[]{"image/*", "video/*"};
        }
        intent.setType(types.length == 1 ? types[0] : "*/*");
        if (types.length > 1) intent.putExtra(Intent.EXTRA_MIME_TYPES, types);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, config.galleryMultiple);
        // The context must be an Activity. When no app handles the intent, the exception is caught
        // and the tap has no effect.
        try {
            ((Activity) context).startActivityForResult(intent, config.requestCode);
        } catch (ActivityNotFoundException e) {
            // no app on the device picks media
        }
    }

    // look helpers shared by the adapters

    public int dp(int value) {
        // Gives the pixel size for a dp value; spacing, margins, padding, borders and corners all
        // go through it.
        return ImageUtils.dpToPx(context, value);
    }

    public int drawableId(String name) {
        return drawableId(context, name);
    }

    /** A drawable given by name, 0 when there is none. */
    public static int drawableId(Context context, String name) {
        // A null name gives 0 without a lookup; getIdentifier also returns 0 for a name with no
        // drawable.
        if (name == null) return 0;
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public Typeface typeface(String fontName) {
        // A null name returns null, which setTypeface takes as the default face.
        if (fontName == null) return null;
        if (!typefaces.containsKey(fontName)) {
            Typeface typeface = null;
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (RuntimeException e) {
                // a missing font leaves the default one
            }
            typefaces.put(fontName, typeface);
        }
        return typefaces.get(fontName);
    }

    public void size(View v, int width, int height, int margin) {
        // Width and height change only when both are positive. The margin is always applied to all
        // four sides, and the cast needs layout params that carry margins.
        if (width > 0 && height > 0) {
            v.getLayoutParams().width = dp(width);
            v.getLayoutParams().height = dp(height);
        }
        ((ViewGroup.MarginLayoutParams) v.getLayoutParams()).setMargins(dp(margin), dp(margin), dp(margin), dp(margin));
    }

    /** A tab's text and background look: the builder's tab colours over the tab style's. */
    private void styleTab(TextView text, boolean selected) {
        // Each colour comes from the builder's config value when it is set and from tabStyle
        // otherwise, in the selected or plain variant. For example, a selected tab with a null
        // tabSelectedTextColor uses style.selectedTextColor. A set tabBorderColor applies to both
        // states.
        PickerStyle style = config.tabStyle;
        Integer textColor = selected ? config.tabSelectedTextColor : config.tabTextColor;
        Integer background = selected ? config.tabSelectedBackgroundColor : config.tabBackgroundColor;
        text.setTextColor(textColor != null ? textColor : selected ? style.selectedTextColor : style.textColor);
        text.setTextSize(style.textSize);
        text.setTypeface(typeface(style.fontName != null ? style.fontName : config.fontName));
        if (style.gravity != 0) text.setGravity(style.gravity);
        text.setPadding(dp(style.padding), dp(style.padding), dp(style.padding), dp(style.padding));
        text.setBackground(box(background != null ? background : selected ? style.selectedBackgroundColor : style.backgroundColor,
                config.tabBorderColor != null ? config.tabBorderColor : selected ? style.selectedBorderColor : style.borderColor,
                style.borderWidth, style.cornerRadius));
    }

    /**
     * The border is drawn only for a positive width; the width and corner radius are given in dp.
     */
    public GradientDrawable box(int fill, int border, int borderWidth, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fill);
        drawable.setCornerRadius(dp(cornerRadius));
        if (borderWidth > 0) drawable.setStroke(dp(borderWidth), border);
        return drawable;
    }
}
