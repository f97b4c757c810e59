/*
 * Shows the label of each SpeedOption in a RecyclerView. The row at selectedIndex gets the
 * selected circle background, white text and a shadow; the other rows get the plain background and
 * black text. When listener is set, a tap on a row applies the matching option from the timeline
 * view's speeds list to the selected SelectorView. The tap then hides the timeline's speed list.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.media.timeline.R;
import media.model.SpeedOption;
import app.timeline.selector.SelectorView;
import app.timeline.selector.TimelineSpeedListener;

import java.util.List;

public class SpeedAdapter extends RecyclerView.Adapter {

    public Context context;
    /**
     * Read directly by getItemCount and onBindViewHolder; a null list throws NullPointerException
     * there.
     */
    public List<SpeedOption> speeds = null;
    public LayoutInflater inflater;
    /**
     * Row to highlight; 0 marks the first row, and a value outside 0..size-1 marks none. A change
     * shows only after the rows are bound again.
     */
    public int selectedIndex = 0;
    /**
     * At runtime this must be a TimelineSpeedListener, because a click casts it to one and would
     * throw ClassCastException otherwise.
     */
    public SpeedAdapter.SpeedSelectListener listener;

    public SpeedAdapter(Context context , List<SpeedOption> speeds) {
        this.context = context;
        this.speeds = speeds;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return speeds.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_speed_view ,parent , false);
        return new SpeedAdapter.SpeedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Both branches set the background, text color and shadow, so a recycled holder never
        // keeps the previous row's styling.
        if(position == selectedIndex){
            ((SpeedAdapter.SpeedViewHolder) holder).background.setBackground(context.getResources().getDrawable(R.drawable.circle_bg_selected));
            ((SpeedViewHolder) holder).label.setTextColor(Color.WHITE);
            ((SpeedAdapter.SpeedViewHolder) holder).label.setShadowLayer(1,1,1, Color.BLACK);
        }else{
            ((SpeedAdapter.SpeedViewHolder) holder).background.setBackground(context.getResources().getDrawable(R.drawable.circle_bg));
            ((SpeedViewHolder) holder).label.setTextColor(Color.BLACK);
            ((SpeedAdapter.SpeedViewHolder) holder).label.setShadowLayer(0,0,0, Color.BLACK);
        }

        ((SpeedAdapter.SpeedViewHolder) holder).label.setText(speeds.get(position).label);

    }

    // Marker type; a click casts the listener to TimelineSpeedListener
    public interface SpeedSelectListener {}

    public final class SpeedViewHolder extends RecyclerView.ViewHolder {

        public TextView label;
        public RelativeLayout background;

        public SpeedViewHolder(View rootView) {
            super(rootView);
            // Both ids must exist in custom_speed_view; otherwise findViewById returns null and
            // the setOnClickListener call below throws.
            label = rootView.findViewById(R.id.speed_txt);
            background = rootView.findViewById(R.id.speed_bg);
            background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // With no listener, a tap does nothing and the list stays visible.
                    if( outer().listener != null) {
                        // This row position indexes handler.videoTimelineView.speeds, not this
                        // adapter's speeds list, so both lists must hold the options in the same
                        // order.
                        int layoutPosition = getLayoutPosition();
                        TimelineSpeedListener handler = (TimelineSpeedListener) outer().listener;
                        SelectorView segment = handler.videoTimelineView.getSelectedSelector();
                        // With no selector selected, nothing is applied, but the list is still
                        // hidden below.
                        if (segment != null) {
                            SpeedOption option = handler.videoTimelineView.speeds.get(layoutPosition);
                            handler.videoTimelineView.applySpeed(segment, option);
                        }
                        handler.videoTimelineView.speedList.setVisibility(View.GONE);
                    }

                }
            });
        }

        /**
         * Gives the anonymous click handler the enclosing adapter, so it reads listener at tap
         * time. A listener set after the holder was created still works.
         */
        private SpeedAdapter outer() {
            return SpeedAdapter.this;
        }

    }

}
