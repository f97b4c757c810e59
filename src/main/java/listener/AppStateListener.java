/*
 * Passes billing changes to the select-video screen. Only the instance built with id 2 acts,
 * handing isBillingReady to updateBannerAd and ignoring the other two flags.
 */
package listener;

import callbacks.BillingStateListener;

import com.torrolin.videospeedchanger.video_picker.SelectVideoActivity;

/**
 * The select-video screen's billing listener (2): the banner follows whether ads may load.
 */
public class AppStateListener implements BillingStateListener {

    public final SelectVideoActivity activity;
    public final int id;

    public AppStateListener(SelectVideoActivity activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    @Override
    public void onBillingStateChanged(boolean isFreeUser, boolean hasPremiumStore, boolean isBillingReady) {
        // Any other id makes this listener do nothing.
        if (id == 2) {
            activity.updateBannerAd(isBillingReady);
        }
    }
}
