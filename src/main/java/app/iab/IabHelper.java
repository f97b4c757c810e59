/*
 * Drives Google Play subscription billing through the bound IInAppBillingService. startSetup binds
 * and checks support, and launchPurchaseFlow and queryInventoryAsync may run only after its
 * listener reports success, since both call checkSetupDone. Those two share one busy flag, taken
 * by flagStartAsync and released by flagEndAsync, so at most one runs at a time, and dispose
 * refuses while the flag is set. queryInventoryAsync fills an Inventory on a worker thread through
 * loadPurchases and loadSkuDetails and posts the result to the main thread. Every outcome is
 * reported as an IabResult, whose code getResponseDesc turns into text.
 */
package app.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import verification.PurchaseVerifier;

/**
 * Helper for Google Play in-app billing (API v3), subscriptions only: binds to the store's billing
 * service, reads product details and owned purchases, and starts the purchase flow, whose result
 * the caller hands to PurchaseFlow.handleActivityResult.
 */
public class IabHelper {

    /**
     * Every store call here passes this type, so only subscriptions are bought and listed;
     * loadSkuDetails is also asked for inapp details.
     */
    private static final String ITEM_TYPE_SUBS = "subs";
    /**
     * Indexed by the store's response code from 0 up; getResponseDesc reads it, so code 7 gives
     * "Item Already Owned".
     */
    private static final String[] STORE_RESPONSES = {"OK", "User Canceled", "Service Unavailable",
            "Billing Unavailable", "Item unavailable", "Developer Error", "Error", "Item Already Owned",
            "Item not owned"};
    /**
     * Indexed by -1001 minus the helper's own negative code, so -1001 is "Remote exception" and
     * -1002 is "Bad response received".
     */
    private static final String[] HELPER_RESPONSES = {"Remote exception", "Bad response received",
            "Purchase signature verification failed", "Send intent failed", "User cancelled",
            "Unknown purchase response", "Missing token", "Unknown error", "Subscriptions not available"};

    /**
     * Gates logDebug only; logError always writes.
     */
    public boolean debugLog = false;
    public String debugTag = "IabHelper";
    /**
     * These three are set by launchPurchaseFlow just before the store screen starts, and stay in
     * place to be read when its result returns.
     */
    public int requestCode;
    public OnIabPurchaseFinishedListener purchaseListener;
    public String purchasingItemType;
    /**
     * The public key that loadPurchases passes to PurchaseVerifier with each owned purchase.
     */
    public String signatureBase64;

    private final Context context;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected.
     */
    private IInAppBillingService service;
    private ServiceConnection serviceConn;
    /**
     * Whether bindService succeeded; dispose unbinds only when it did.
     */
    private boolean bound;
    /**
     * True only when the service answered 0 to isBillingSupported; checkSetupDone requires it and
     * dispose clears it.
     */
    private boolean setupDone;
    private boolean disposed;
    /**
     * The busy flag and the name of the running operation, read and changed only in synchronized
     * code; asyncOperation is empty when idle.
     */
    private boolean asyncInProgress;
    private String asyncOperation = "";

    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        signatureBase64 = base64PublicKey;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public static class IabException extends Exception {
        public IabException(String message) {
            super(message);
        }
    }

    public static class AsyncOperationException extends IabException {
        public AsyncOperationException(String message) {
            super(message);
        }
    }

    /** Binds to the billing service; the listener hears whether subscriptions can be bought. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A disposed helper cannot be set up again, because disposed is never reset.
        checkNotDisposed();
        logDebug("Starting in-app billing setup.");
        // The connection is kept in a field so that dispose can pass the same object to
        // unbindService.
        serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // Stays 3, "Billing Unavailable", if the binder yields no service.
                int response = 3;
                try {
                    if (service != null) {
                        // Asks version 3 of the billing API whether subscriptions are supported
                        // for this package.
                        response = service.isBillingSupported(3, context.getPackageName(), ITEM_TYPE_SUBS);
                    }
                } catch (RemoteException e) {
                    // -1001 reads as "Remote exception" in getResponseDesc.
                    response = -1001;
                }
                // Only 0 counts as set up; any other code leaves later operations refused by
                // checkSetupDone.
                setupDone = response == 0;
                listener.onIabSetupFinished(new IabResult(response,
                        setupDone ? "Setup successful." : "Billing of subscriptions is not available."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        // Android 5.0 and later reject implicit intents in bindService, so the intent names the
        // store's package.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the service if needed; on success the listener hears later,
        // through onServiceConnected.
        bound = context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
        // When binding fails, onServiceConnected never runs, so the listener is told here, at
        // once, with code 3.
        if (!bound) {
            listener.onIabSetupFinished(new IabResult(3, "Billing service unavailable on device."));
        }
    }

    /**
     * Throws while a purchase or inventory query holds the busy flag; otherwise it unbinds if
     * bound and makes every later checkNotDisposed throw.
     */
    public void dispose() throws AsyncOperationException {
        synchronized (this) {
            if (asyncInProgress) {
                throw new AsyncOperationException("Can't dispose because an async operation ("
                        + asyncOperation + ") is in progress.");
            }
        }
        logDebug("Disposing.");
        setupDone = false;
        if (bound) {
            context.unbindService(serviceConn);
            bound = false;
        }
        disposed = true;
    }

    public void checkNotDisposed() {
        if (disposed) throw new IllegalStateException("IabHelper was disposed of, so it cannot be used.");
    }

    /**
     * Logs and throws IllegalStateException when setup has not succeeded; the operation name only
     * labels the messages.
     */
    public void checkSetupDone(String operation) {
        if (!setupDone) {
            logError("Illegal state for operation (" + operation + "): IAB helper is not set up.");
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /** Asks the store for a subscription purchase; its result comes back through onActivityResult. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws AsyncOperationException {
        // Both checks run before the busy flag is taken, so a refused call leaves the flag unset.
        checkNotDisposed();
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");
        try {
            logDebug("Constructing buy intent for " + sku + ", item type: " + ITEM_TYPE_SUBS);
            // extraData is passed to the store along with the buy request.
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_SUBS, extraData);
            int response = getResponseCode(buyIntentBundle);
            // On a store error the busy flag is released before the listener runs, so the listener
            // may start another operation.
            if (response != 0) {
                logError("Unable to buy item, Error response: " + getResponseDesc(response));
                flagEndAsync();
                if (listener != null) listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            // The bundle's BUY_INTENT entry holds the store's purchase screen.
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the screen starts; from here on the busy flag stays set, since only
            // flagEndAsync clears it.
            this.requestCode = requestCode;
            purchaseListener = listener;
            purchasingItemType = ITEM_TYPE_SUBS;
            // The result arrives in act's onActivityResult with this requestCode.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            logError("SendIntentException while launching purchase flow for sku " + sku);
            flagEndAsync();
            // -1004 reads as "Send intent failed".
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(-1004, "Failed to send intent."), null);
        } catch (RemoteException e) {
            logError("RemoteException while launching purchase flow for sku " + sku);
            flagEndAsync();
            if (listener != null) listener.onIabPurchaseFinished(new IabResult(-1001, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Reads owned subscriptions and, when querySkuDetails is set, the details of the given skus on a
     * background thread; the listener is called on the main thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                    final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
            throws AsyncOperationException {
        // Setup and disposal are checked on the calling thread, before the worker starts.
        checkNotDisposed();
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        // Bound to the main looper, so the listener runs on the UI thread whichever thread called.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inv = new Inventory();
                IabResult result = new IabResult(0, "Inventory refresh successful.");
                try {
                    // Each step runs only if the one before returned 0: purchases first, then
                    // inapp details for moreItemSkus, then subscription details for moreSubsSkus;
                    // with querySkuDetails false only purchases are read.
                    int response = loadPurchases(inv, ITEM_TYPE_SUBS);
                    if (response == 0 && querySkuDetails) response = loadSkuDetails(inv, "inapp", moreItemSkus);
                    if (response == 0 && querySkuDetails) response = loadSkuDetails(inv, ITEM_TYPE_SUBS, moreSubsSkus);
                    // The listener still receives inv, holding whatever was loaded before the
                    // failing step.
                    if (response != 0) result = new IabResult(response, "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(-1001, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    // -1002 reads as "Bad response received".
                    result = new IabResult(-1002, "Error parsing JSON response while refreshing inventory.");
                }
                // Released on the worker thread before posting, so the listener can start another
                // operation.
                flagEndAsync();
                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onQueryInventoryFinished(finalResult, inv);
                    }
                });
            }
        }).start();
    }

    /**
     * Adds the owned purchases of itemType whose signature checks out to inv.purchaseMap and returns
     * the store's response code (0 when all pages were read).
     */
    public int loadPurchases(Inventory inv, String itemType) throws JSONException, RemoteException {
        logDebug("Querying owned items, item type: " + itemType);
        // null asks for the first page; each answer's INAPP_CONTINUATION_TOKEN asks for the next
        // one.
        String continueToken = null;
        do {
            Bundle ownedItems = service.getPurchases(3, context.getPackageName(), itemType, continueToken);
            int response = getResponseCode(ownedItems);
            // A failing page returns its code at once, with the purchases from earlier pages
            // already in inv.
            if (response != 0) {
                logDebug("getPurchases() failed: " + getResponseDesc(response));
                return response;
            }
            ArrayList<String> dataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The two lists are read in step: entry i of the data and entry i of the signatures
            // belong to the same purchase.
            for (int i = 0; i < dataList.size(); i++) {
                // A purchase that fails PurchaseVerifier is logged and left out, so inv holds only
                // verified purchases.
                if (PurchaseVerifier.verifyPurchase(signatureBase64, dataList.get(i), signatureList.get(i))) {
                    Purchase purchase = new Purchase(itemType, dataList.get(i), signatureList.get(i));
                    // Keyed by product id; a second purchase with the same sku replaces the first.
                    inv.purchaseMap.put(purchase.sku, purchase);
                } else {
                    logError("Purchase signature verification FAILED, not adding item: " + dataList.get(i));
                }
            }
            continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
        return 0;
    }

    private int loadSkuDetails(Inventory inv, String itemType, List<String> skus) throws RemoteException, JSONException {
        // With nothing to ask, it returns 0 without calling the service, so the caller's chain
        // goes on.
        if (skus == null || skus.isEmpty()) return 0;
        Bundle querySkus = new Bundle();
        // The Bundle needs an ArrayList, so the list is copied into one.
        querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus));
        Bundle skuDetails = service.getSkuDetails(3, context.getPackageName(), itemType, querySkus);
        int response = getResponseCode(skuDetails);
        if (response != 0) {
            logDebug("getSkuDetails() failed: " + getResponseDesc(response));
            return response;
        }
        // Each JSON entry becomes a SkuDetails keyed by its productId, replacing an earlier one
        // with the same id.
        for (String json : skuDetails.getStringArrayList("DETAILS_LIST")) {
            SkuDetails details = new SkuDetails(itemType, json);
            inv.skuMap.put(details.sku, details);
        }
        return 0;
    }

    private static int getResponseCode(Bundle bundle) {
        // A missing RESPONSE_CODE counts as 0, OK; a Long is narrowed to int and an Integer is
        // used as is.
        Object code = bundle.get("RESPONSE_CODE");
        if (code instanceof Long) return (int) ((Long) code).longValue();
        return code == null ? 0 : (Integer) code;
    }

    public static String getResponseDesc(int code) {
        // Store codes 0 to 8 index STORE_RESPONSES, so 2 gives "2:Service Unavailable"; helper
        // codes -1001 to -1009 index HELPER_RESPONSES at -1001 - code, so -1004 gives index 3,
        // "-1004:Send intent failed"; anything else, such as -1000 or 9, ends in ":Unknown".
        if (code >= 0 && code < STORE_RESPONSES.length) return code + ":" + STORE_RESPONSES[code];
        if (code <= -1001 && -1001 - code < HELPER_RESPONSES.length) return code + ":" + HELPER_RESPONSES[-1001 - code];
        return code + ":Unknown";
    }

    /**
     * Synchronized together with flagEndAsync and dispose's check, so two threads cannot both take
     * the flag; the second start throws, naming the running operation.
     */
    private synchronized void flagStartAsync(String operation) throws AsyncOperationException {
        if (asyncInProgress) {
            throw new AsyncOperationException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        asyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Clears the flag unconditionally, even when nothing was running.
     */
    public synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = "";
        asyncInProgress = false;
    }

    public void logDebug(String msg) {
        if (debugLog) Log.d(debugTag, msg);
    }

    public void logError(String msg) {
        Log.e(debugTag, "In-app billing error: " + msg);
    }
}
