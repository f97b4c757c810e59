/*
 * Feeds a RecyclerView grid with one square cell per video Uri. Each cell shows a Glide thumbnail
 * and, unless hideDuration is set, the video's length as hh:mm:ss. onCreateViewHolder inflates the
 * cell, and ThumbnailHolder finds its views and wires the tap and long-press handlers.
 * onBindViewHolder loads the image and reads the duration for the bound position. Both handlers
 * act only when itemClickListener is set, and both cast it to SavedVideos.VideoItemListener, so
 * any listener assigned must be of that type.
 */
package app.video.picker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import com.torrolin.videospeedchanger.R;
import com.torrolin.videospeedchanger.styling.CustomSquareFrameLayout;
import com.torrolin.videospeedchanger.video.SavedVideos;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoThumbnailAdapter extends RecyclerView.Adapter {

    public List<Uri> videoUris;
    public boolean hideDuration = false;
    public Context context;
    public ItemClickListener itemClickListener;

    public VideoThumbnailAdapter(Context context, List<Uri> videoUris, boolean hideDuration, boolean isGridView) {
        this.videoUris = videoUris;
        this.context = context;
        this.hideDuration = hideDuration;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        int res = R.layout.picker_grid_video_thumbnail;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(res, viewGroup, false);
        holder = new ThumbnailHolder(view);
        // viewType equals the position, so each cell's view id is its position.
        view.setId(viewType);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
        Uri video = videoUris.get(position);
        if (hideDuration) {
            holder.durationIcon.setVisibility(View.GONE);
            holder.durationText.setVisibility(View.GONE);
        }

        if (video != null) {
            // Glide loads from the Uri's path string, not the Uri itself, and sizeMultiplier(0.1f)
            // decodes the image at a tenth of the target view size.
            RequestBuilder<Drawable> load = Glide.with(context).load(video.getPath());
            load.sizeMultiplier(0.1f);
            load.centerCrop();
            load.dontAnimate();
            load.placeholder(R.drawable.img_placeholder);
            load.error(R.drawable.no_image);
            load.into(holder.thumbnail);
        }

        // The duration is read synchronously on every bind. Any Exception or Error, such as a
        // missing duration tag that makes parseLong fail, leaves dur at 0 and shows 00:00:00.
        if (!hideDuration) {
            long dur = 0;
            MediaMetadataRetriever metadataRetriever = null;
            try {
                metadataRetriever = new MediaMetadataRetriever();
                metadataRetriever.setDataSource(context, video);
                dur = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception | Error e) {
                e.printStackTrace();
                dur = 0;
            } finally {
                try {
                    if (metadataRetriever != null) metadataRetriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Hours are not wrapped, while minutes and seconds are taken mod 60. For example,
            // 3725000 ms gives 01:02:05 and 90000000 ms gives 25:00:00.
            @SuppressLint("DefaultLocale") String d = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(dur), TimeUnit.MILLISECONDS.toMinutes(dur) % TimeUnit.HOURS.toMinutes(1), TimeUnit.MILLISECONDS.toSeconds(dur) % TimeUnit.MINUTES.toSeconds(1));
            holder.durationText.setText(d);
        }

    }


    @Override
    public int getItemCount() {
        return videoUris.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type gives each position its own type, so a recycled cell
        // is only reused for the position it was created for.
        return position;
    }

    public interface ItemClickListener {

    }


    public class ThumbnailHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView durationText;
        public ImageView durationIcon;
        public CustomSquareFrameLayout root;

        public ThumbnailHolder(View itemView) {
            super(itemView);
            // Listeners are attached to root right away, so the layout must contain that id.
            root = itemView.findViewById(R.id.root);
            thumbnail = itemView.findViewById(R.id.thumbnail_image);
            durationIcon = itemView.findViewById(R.id.ic_video);
            durationText = itemView.findViewById(R.id.txt_duration);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // getLayoutPosition gives the position as currently laid out; it is both
                        // the reported index and the index used to look up the Uri.
                        int position = getLayoutPosition();
                        Uri uri = outer().videoUris.get(getLayoutPosition());
                        ((SavedVideos.VideoItemListener) itemClickListener).onItemClick(position, uri);
                    }
                }
            });
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so the tap handler does not also
                    // fire; with no listener it returns false and the tap proceeds.
                    if (itemClickListener != null) {
                        getLayoutPosition();
                        Uri uri = outer().videoUris.get(getLayoutPosition());
                        SavedVideos.showVideoOptionsFor(((SavedVideos.VideoItemListener) itemClickListener).outer, uri);
                        return true;
                    }
                    return false;
                }
            });
        }

        /**
         * Gives the inner handlers the enclosing adapter, so they read its current videoUris list.
         */
        private VideoThumbnailAdapter outer() {
            return VideoThumbnailAdapter.this;
        }

    }


}
