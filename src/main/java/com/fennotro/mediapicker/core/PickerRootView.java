/*
 * Builds the picker's widget tree by inflating media_picker_view into this vertical LinearLayout,
 * then keeps a final reference to each widget that PickerCore styles and fills. This class only
 * looks widgets up; visibility, texts and listeners are left to PickerCore.
 */
package com.fennotro.mediapicker.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fennotro.mediapicker.R;

/**
 * The picker's view: toolbar, notice, banner, tabs, the media grid, the folder grid, the empty
 * message and the footer.
 */
public class PickerRootView extends LinearLayout {

    public final LinearLayout toolbar, banner, tabs, empty;
    public final ImageView back, toolbarIcon, bannerIcon, emptyIcon;
    public final TextView title, subtitle, count, gallery, notice, bannerTitle, bannerMessage,
            tabAll, tabFolders, emptyText, footer;
    public final Button done;
    public final RecyclerView grid, folders;
    public final android.view.View divider;

    public PickerRootView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Fills its parent in both directions.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Attaching to this view (true) makes the layout's views its children, so the findViewById
        // calls below can reach them. Any id the layout lacks leaves that field null.
        LayoutInflater.from(context).inflate(R.layout.media_picker_view, this, true);
        toolbar = findViewById(R.id.picker_toolbar);
        back = findViewById(R.id.picker_back);
        toolbarIcon = findViewById(R.id.imgToolbarIcon);
        title = findViewById(R.id.picker_title);
        subtitle = findViewById(R.id.picker_subtitle);
        count = findViewById(R.id.picker_count);
        gallery = findViewById(R.id.picker_gallery);
        done = findViewById(R.id.picker_done);
        notice = findViewById(R.id.picker_notice);
        banner = findViewById(R.id.picker_banner);
        bannerIcon = findViewById(R.id.picker_banner_icon);
        bannerTitle = findViewById(R.id.picker_banner_title);
        bannerMessage = findViewById(R.id.picker_banner_message);
        tabs = findViewById(R.id.picker_tabs);
        tabAll = findViewById(R.id.picker_tab_all);
        tabFolders = findViewById(R.id.picker_tab_folders);
        divider = findViewById(R.id.picker_divider);
        grid = findViewById(R.id.picker_grid);
        folders = findViewById(R.id.picker_folders);
        empty = findViewById(R.id.picker_empty);
        emptyIcon = findViewById(R.id.picker_empty_icon);
        emptyText = findViewById(R.id.picker_empty_text);
        footer = findViewById(R.id.picker_footer);
    }
}
