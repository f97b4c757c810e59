package callbacks;

import com.torrolin.videospeedchanger.VideoSpeedChangerApplication;

import store.PremiumStore;

/**
 * Run by the billing client once it knows the plan: the ads store is set up and the app's
 * listeners hear the new state on the main thread.
 */
public final class ApplicationCallback implements Runnable {

    private final VideoSpeedChangerApplication app;

    public ApplicationCallback(VideoSpeedChangerApplication app, int id) {
        this.app = app;
    }

    @Override
    public void run() {
        if (app.premiumStore == null) {
            app.premiumStore = new PremiumStore();
        }
        app.setConfigured(true);
        app.setBillingReady(true);
        app.getMainHandler().post(app::notifyListeners);
    }
}
