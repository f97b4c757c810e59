/*
 * Binds each OnboardingPage in the list to one inflated onboarding_item view with an image, a
 * title and a description. The pager takes its page count from getItemCount, and onBindViewHolder
 * fills a reused holder for each position.
 */
package onboarding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torrolin.videospeedchanger.R;

import java.util.ArrayList;

/**
 * The intro pages of the onboarding pager.
 */
public class OnboardingAdapter extends RecyclerView.Adapter<OnboardingAdapter.PageHolder> {

    /**
     * A raw list held by reference; each element must be an OnboardingPage, or binding throws
     * ClassCastException.
     */
    private final ArrayList pages;

    public OnboardingAdapter(ArrayList pages) {
        this.pages = pages;
    }

    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the item's layout params apply, and attachToRoot is false
        // because the RecyclerView attaches the view itself.
        return new PageHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.onboarding_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        OnboardingPage page = (OnboardingPage) pages.get(position);
        // image is a drawable resource id, while title and description are strings.
        holder.image.setImageResource(page.image);
        holder.title.setText(page.title);
        holder.description.setText(page.description);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    static class PageHolder extends RecyclerView.ViewHolder {

        final ImageView image;
        final TextView title;
        final TextView description;

        /**
         * The three views are looked up once per holder, so binding does not search the view tree
         * again.
         */
        PageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
        }
    }
}
