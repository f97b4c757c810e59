package billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.SupervisorKt;
import verification.PurchaseVerifier;

/**
 * The app's billing client. Its four jobs (BillingStartTask, BillingSyncTask, BillingRefreshTask,
 * BillingObserveTask) run in its scope on the main thread: connect to the store, fetch the
 * subscriptions' details, read the owned purchases into the plan, and keep the connection.
 * The listener runs each time the plan is set.
 */
public class BillingManager implements BillingClient.StateListener {

    public final CoroutineScope scope;
    public boolean started;
    /** Null until the purchases have been read. */
    public volatile PlanType planType;

    private final BillingClient client;
    private final List<String> productIds;
    private final String publicKey;
    private final Runnable listener;
    private final List<ProductDetails> products = new ArrayList<>();
    private final List<Runnable> whenConnected = new ArrayList<>();
    private boolean connected;
    private boolean observing;

    public BillingManager(Context context, String monthlyProductId, String yearlyProductId, String modernProductId,
                          String yearlyBasePlanId, String weeklyBasePlanId, String freeOfferId, String introOfferId,
                          String publicKey, Runnable listener) {
        this.client = new BillingClient(context);
        this.productIds = Arrays.asList(monthlyProductId, yearlyProductId, modernProductId);
        this.publicKey = publicKey;
        this.listener = listener;
        Handler main = new Handler(Looper.getMainLooper());
        this.scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(ExecutorsKt.from(main::post)));
    }

    public void start() {
        client.startConnection(this);
    }

    public void syncProducts() {
        runWhenConnected(() -> client.queryProductDetails(productIds, (code, details) -> {
            if (code == BillingClient.OK) {
                products.clear();
                products.addAll(details);
            }
        }));
    }

    public void refreshPurchases() {
        runWhenConnected(() -> client.queryPurchases((code, purchases) ->
                setPlan(code == BillingClient.OK && ownsVerifiedSubscription(purchases) ? PlanType.PAID : PlanType.FREE)));
    }

    /** From now on a lost connection is made again and the purchases read anew. */
    public void observe() {
        observing = true;
    }

    /** The offer of that product and base plan, or null when the store has none. */
    public Object findOffer(String productId, String basePlanId, String offerId) {
        for (ProductDetails product : products) {
            if (!product.getProductId().equals(productId)) {
                continue;
            }
            for (ProductDetails.SubscriptionOfferDetails offer : product.getSubscriptionOfferDetails()) {
                if (offer.getBasePlanId().equals(basePlanId) && offer.getOfferId().equals(offerId)) {
                    return offer;
                }
            }
        }
        return null;
    }

    @Override
    public void onBillingSetupFinished(int responseCode) {
        if (responseCode == BillingClient.OK) {
            connected = true;
            List<Runnable> pending = new ArrayList<>(whenConnected);
            whenConnected.clear();
            for (Runnable job : pending) {
                job.run();
            }
        } else {
            // No store to ask: nothing is owned.
            whenConnected.clear();
            setPlan(PlanType.FREE);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        connected = false;
        if (observing) {
            start();
            refreshPurchases();
        }
    }

    private void runWhenConnected(Runnable job) {
        if (connected) {
            job.run();
        } else {
            whenConnected.add(job);
        }
    }

    /** A purchased subscription of ours whose signature verifies against the app's key. */
    private boolean ownsVerifiedSubscription(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.isPurchased() && productIds.contains(purchase.getProductId())
                    && PurchaseVerifier.verifyPurchase(publicKey, purchase.getOriginalJson(), purchase.getSignature())) {
                return true;
            }
        }
        return false;
    }

    private void setPlan(PlanType plan) {
        planType = plan;
        listener.run();
    }
}
