/*
 * Fills the picker's media grid from a list of MediaItem, drawing each cell from core.config and
 * its item style. The cell's height-to-width ratio is fixed at construction. Each bind finds the
 * item's place in core.selectedList and draws the selected look from it: the check mark or border,
 * and the order badge. It then draws the video overlay and the name, size and duration labels, and
 * passes a tap to core.onItemClick.
 */
package com.fennotro.mediapicker.core;

import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.fennotro.mediapicker.R;

import java.util.ArrayList;
import java.util.Locale;

import geometry.AspectRatio;
import style.PickerStyle;

/**
 * The media grid: a thumbnail per item with its check mark or border, badge, overlay, name, size
 * and duration as the settings ask.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.Holder> {

    private final PickerCore core;
    private final float ratio;
    private ArrayList<MediaItem> items = new ArrayList<>();

    public MediaAdapter(PickerCore core, AspectRatio ratio) {
        this.core = core;
        // Height over width: 16:9 gives 9 / 16 = 0.5625, while list mode fixes 1/3, a row three
        // times as wide as it is tall. Each inflated cell's RatioFrameLayout takes this value.
        this.ratio = core.config.displayType == PickerConfig.LIST ? 1f / 3f : ratio.height / ratio.width;
    }

    public void setItems(ArrayList<MediaItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_picker_item, parent, false);
        ((RatioFrameLayout) view).ratio = ratio;
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MediaItem item = items.get(position);
        PickerConfig c = core.config;
        PickerStyle s = c.itemStyle;
        // This is -1 when the item is not selected; otherwise it is the pick order from 0. The
        // badge shows it from 1, so the third pick shows 3.
        int order = core.selectedList.indexOf(item);
        boolean selected = order >= 0;
        holder.itemView.setOnClickListener(v -> core.onItemClick(item));

        holder.thumb.setScaleType(s.scaleType);
        Glide.with(core.context.getApplicationContext()).load(item.uri)
                .placeholder(core.drawableId(s.placeholderImage))
                .error(core.drawableId(s.errorImage))
                .into(holder.thumb);
        holder.thumb.setAlpha(selected && Boolean.TRUE.equals(s.highlightSelected) ? 0.6f : 1f);
        int padding = core.dp(s.padding);
        holder.itemView.setPadding(padding, padding, padding, padding);
        // Border mode holds only with multiple selection. A selected cell then gets a
        // check-coloured border at least 2 wide (0 becomes 2, 4 stays 4) and no check mark.
        boolean border = c.multiple && c.checkStyle == PickerConfig.CHECK_BORDER;
        holder.itemView.setBackground(core.box(selected ? s.selectedBackgroundColor : s.backgroundColor,
                selected ? (border ? s.checkColor : s.selectedBorderColor) : s.borderColor,
                border && selected ? Math.max(2, s.borderWidth) : s.borderWidth, s.cornerRadius));

        boolean check = c.multiple && s.showCheckMark && !border;
        holder.check.setVisibility(check ? View.VISIBLE : View.GONE);
        if (check) {
            int icon = selected ? c.checkIcon : c.uncheckIcon;
            // The icon falls back from the config's resource id, to the style's named image, to
            // the built-in check or uncheck drawable; 0 at each step means unset.
            if (icon == 0) icon = core.drawableId(selected ? s.checkImage : s.uncheckImage);
            holder.check.setImageResource(icon != 0 ? icon : selected ? R.drawable.check : R.drawable.uncheck);
            int tint = selected ? s.checkColor : s.uncheckColor;
            // Cells are recycled, so a tint of 0 must clear any filter left from an earlier bind.
            if (tint != 0) holder.check.setColorFilter(tint); else holder.check.clearColorFilter();
            core.size(holder.check, s.checkWidth, s.checkHeight, s.checkMargin);
            holder.check.setPadding(core.dp(s.checkPadding), core.dp(s.checkPadding), core.dp(s.checkPadding), core.dp(s.checkPadding));
        }
        holder.badge.setVisibility(c.badge && selected ? View.VISIBLE : View.GONE);
        holder.badge.setText(String.valueOf(order + 1));

        // Hidden first because cells are recycled; the config bitmap wins over videoIcon.
        holder.overlay.setVisibility(View.GONE);
        if (item.video && c.overlay != null) {
            holder.overlay.setImageBitmap(c.overlay);
            holder.overlay.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.overlay.getLayoutParams();
            // Each axis maps 0 or less to the start, 1 to the centre and anything higher to the
            // end, so X 2 and Y 0 give RIGHT | TOP.
            params.gravity = position(c.overlayPositionX, Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT)
                    | position(c.overlayPositionY, Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM);
            core.size(holder.overlay, c.overlayWidth, c.overlayHeight, c.overlayMargin);
        } else if (item.video && c.videoIcon != 0) {
            holder.overlay.setImageResource(c.videoIcon);
            holder.overlay.setVisibility(View.VISIBLE);
        }

        // the label bar takes the style's colours, else white on a dark shade over the thumbnail
        ((View) holder.name.getParent()).setBackgroundColor(s.backgroundColor != 0 ? s.backgroundColor : 0x80000000);
        // List mode always shows the name, whatever showFileName says.
        text(holder.name, c.showFileName || c.displayType == PickerConfig.LIST, item.name, s);
        text(holder.size, c.showFileSize, Formatter.formatShortFileSize(core.context, item.size), s);
        // The duration is in milliseconds: 125000 gives 125 seconds, shown as 2:05. Minutes do not
        // roll over into hours, so 3725 seconds shows 62:05.
        long seconds = item.duration / 1000;
        text(holder.duration, c.showDuration && item.video,
                String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60), s);
    }

    private static int position(int value, int start, int center, int end) {
        return value <= 0 ? start : value == 1 ? center : end;
    }

    private void text(TextView view, boolean shown, String text, PickerStyle s) {
        view.setVisibility(shown ? View.VISIBLE : View.GONE);
        view.setText(text);
        // With no style background the label sits on the dark shade, so the text is white and the
        // style's text colour is ignored.
        view.setTextColor(s.backgroundColor != 0 ? s.textColor : 0xFFFFFFFF);
        view.setTextSize(s.textSize);
        view.setTypeface(core.typeface(s.fontName != null ? s.fontName : core.config.fontName));
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb, overlay, check;
        final TextView badge, name, size, duration;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.picker_thumb);
            overlay = view.findViewById(R.id.picker_overlay);
            check = view.findViewById(R.id.picker_check);
            badge = view.findViewById(R.id.picker_badge);
            name = view.findViewById(R.id.picker_name);
            size = view.findViewById(R.id.picker_size);
            duration = view.findViewById(R.id.picker_duration);
        }
    }
}
