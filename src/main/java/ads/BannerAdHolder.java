package ads;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

/**
 * A banner put into a container by PremiumStore.loadBanner.
 */
public class BannerAdHolder {

    public AdView bannerView;
    private final ViewGroup container;

    public BannerAdHolder(AdView bannerView, ViewGroup container) {
        this.bannerView = bannerView;
        this.container = container;
    }

    /** Takes the banner out of its container. */
    public void clear() {
        if (bannerView != null) {
            container.removeView(bannerView);
        }
    }

    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }
}
