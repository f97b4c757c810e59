/*
 * Fills the picker's folder grid from a list of MediaFolder, one styled cell per folder.
 * setFolders replaces the list and redraws the whole grid. Each bind reads the folder style from
 * core.config, loads the folder's first item into the cover with Glide, and sets the name and
 * count texts. A tap on the cell goes to core.openFolder.
 */
package com.fennotro.mediapicker.core;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fennotro.mediapicker.R;

import java.util.ArrayList;

import style.PickerStyle;

/**
 * The folder grid: each folder's newest item as cover, its name and item count; a tap opens it.
 */
public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.Holder> {

    private final PickerCore core;
    private ArrayList<MediaFolder> folders = new ArrayList<>();

    public FolderAdapter(PickerCore core) {
        this.core = core;
    }

    public void setFolders(ArrayList<MediaFolder> folders) {
        // The caller's list is held by reference, not copied; notifyDataSetChanged rebinds every
        // cell because no finer change is known.
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.media_picker_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MediaFolder folder = folders.get(position);
        PickerStyle s = core.config.folderStyle;
        holder.itemView.setOnClickListener(v -> core.openFolder(folder));
        holder.itemView.setBackground(core.box(s.backgroundColor, s.borderColor, s.borderWidth, s.cornerRadius));
        int padding = core.dp(s.padding);
        holder.itemView.setPadding(padding, padding, padding, padding);

        holder.cover.setScaleType(s.scaleType);
        // Needs a folder with at least one item. MediaStoreLoader.folders only makes a folder
        // while adding an item to it, so its folders always have one.
        Glide.with(core.context.getApplicationContext()).load(folder.items.get(0).uri)
                .placeholder(core.drawableId(s.placeholderImage))
                .error(core.drawableId(s.errorImage))
                .into(holder.cover);
        // Visibility is set on every bind because cells are recycled, so an icon left from an
        // earlier folder is hidden when the style has no bitmap.
        holder.icon.setVisibility(s.iconBitmap != null ? View.VISIBLE : View.GONE);
        if (s.iconBitmap != null) {
            holder.icon.setImageBitmap(s.iconBitmap);
            core.size(holder.icon, s.iconWidth, s.iconHeight, s.iconMargin);
        }

        holder.name.setText(folder.name);
        holder.count.setText(String.valueOf(folder.items.size()));
        holder.count.setVisibility(s.showText ? View.VISIBLE : View.GONE);
        for (TextView text : new TextView[]{holder.name, holder.count}) {
            text.setTextColor(s.textColor);
            text.setTextSize(s.textSize);
            // A style without its own font falls back to the picker-wide font.
            text.setTypeface(core.typeface(s.fontName != null ? s.fontName : core.config.fontName));
            // A gravity of 0 counts as unset and keeps the layout's gravity.
            if (s.gravity != 0) text.setGravity(s.gravity);
        }
        // Set after the loop, so this colour overrides the style's text colour for the count only.
        if (core.config.folderCountColor != null) holder.count.setTextColor(core.config.folderCountColor);
        // A divider colour of 0 hides the divider.
        holder.divider.setVisibility(s.dividerColor != 0 ? View.VISIBLE : View.GONE);
        holder.divider.setBackgroundColor(s.dividerColor);
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover, icon;
        final TextView name, count;
        final View divider;

        Holder(View view) {
            super(view);
            cover = view.findViewById(R.id.picker_folder_cover);
            icon = view.findViewById(R.id.picker_folder_icon);
            name = view.findViewById(R.id.picker_folder_name);
            count = view.findViewById(R.id.picker_folder_count);
            divider = view.findViewById(R.id.picker_folder_divider);
        }
    }
}
