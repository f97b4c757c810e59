package callbacks;

/**
 * Hears the app's billing state: free plan, ads store present, banner ads ready.
 */
public interface BillingStateListener {

    void onBillingStateChanged(boolean isFreeUser, boolean hasPremiumStore, boolean isBillingReady);
}
