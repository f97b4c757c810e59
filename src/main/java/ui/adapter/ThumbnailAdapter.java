/*
 * Shows a list of Bitmap thumbnails in a RecyclerView, one ImageView per bitmap, centered and
 * sized to thumbWidth by thumbHeight pixels. The adapter keeps a reference to the caller's list,
 * so bitmaps added to that list appear after notifyThumbnailsAdded. The size is applied once, when
 * a holder is created. Changing thumbWidth or thumbHeight later affects only holders created
 * afterwards.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media.timeline.R;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter{

    /**
     * The constructor replaces this empty list with the caller's list.
     */
    public List<Bitmap> thumbnails = new ArrayList<>();
    public LayoutInflater inflater;

    /**
     * Pixel sizes, cut to int when applied; for example, 87.6 becomes 87.
     */
    public float thumbWidth;
    public float thumbHeight;

    public ThumbnailAdapter(Context context, float thumbWidth, float thumbHeight, List<Bitmap> thumbnails) {
        this.thumbWidth = thumbWidth;
        this.thumbHeight = thumbHeight;
        this.thumbnails = thumbnails;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Reports the whole list as changed: the loading thread adds bitmaps before the call reaches
     * the main thread, so a single insertion index would not match.
     */
    public void notifyThumbnailsAdded(List<Bitmap> thumbnails) {
        // The argument is not used; the adapter's own list is what gets redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return thumbnails.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ((ThumbnailAdapter.ThumbnailViewHolder) holder).thumbView.setImageBitmap(thumbnails.get(position));


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                      int viewType) {

        View view = inflater.inflate(R.layout.video_thumb_item_layout, parent, false);
        return new ThumbnailAdapter.ThumbnailViewHolder(view);

    }

    /**
     * Inner class, so it reads thumbWidth and thumbHeight from the enclosing adapter.
     */
    public final class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbView;

        public ThumbnailViewHolder(View rootView) {
            super(rootView);
            thumbView = rootView.findViewById(R.id.thumb);

            // The cast needs the thumb view's parent in the layout to be a LinearLayout; any other
            // parent throws ClassCastException.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) thumbView.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.width = (int) thumbWidth;
            layoutParams.height = (int) thumbHeight;
            thumbView.setLayoutParams(layoutParams);

        }

    }

}
