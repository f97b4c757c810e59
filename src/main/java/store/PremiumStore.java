package store;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import ads.BannerAdHolder;

/**
 * Serves the banner ads that free users see.
 */
public class PremiumStore {

    /** Set when the user came back from a confirmed purchase. */
    public boolean requestConfirmed;

    /** Puts a banner into the container and requests an ad for it. */
    public BannerAdHolder loadBanner(ViewGroup container, int channel, boolean adaptive) {
        AdView banner = new AdView(container.getContext());
        container.addView(banner);
        banner.loadAd(new AdRequest.Builder().build());
        return new BannerAdHolder(banner, container);
    }
}
