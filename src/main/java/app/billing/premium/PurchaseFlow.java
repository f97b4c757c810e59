/*
 * Runs one in-app purchase for a single SKU and unlocks premium when it succeeds. setup() must run
 * first: it loads default preferences and the key resource, then builds the IabHelper that
 * PurchaseRunnable uses to launch the purchase screen. handleActivityResult parses the returned
 * intent, checks the signature and reports an IabResult to the helper's purchaseListener.
 * purchaseFinishedListener, which PurchaseRunnable passes to launchPurchaseFlow, sets the
 * preference flags and calls the PurchaseCallback. After destroy() nulls the helper, both the
 * result handler and the listener return without doing any work.
 */
package app.billing.premium;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.iab.IabHelper;
import app.iab.IabResult;
import app.iab.Purchase;

import com.torrolin.videospeedchanger.R;

import org.json.JSONException;

import verification.PurchaseVerifier;

public class PurchaseFlow {

    public IabHelper iabHelper;
    /**
     * Only a finished purchase whose sku equals this value unlocks premium.
     */
    public String productSku = "";
    /**
     * PurchaseRunnable passes this as the last argument of launchPurchaseFlow.
     */
    public String payload = "ANY_PAYLOAD_STRING";

    public Activity activity;
    public PurchaseCallback purchaseCallback;
    /**
     * The constructor replaces this value, and PurchaseRunnable launches with it, while
     * handleActivityResult matches against the helper's own requestCode.
     */
    public int requestCode = 10211;

    public SharedPreferences prefs;
    public String TAG = "Audio Extractor";
    /**
     * This preference key is set to true, next to isAdsDisabled, when this flow's SKU is bought.
     */
    public String premiumKey = "";

    public PurchaseFlow(Activity activity, PurchaseCallback purchaseCallback, String MonthlyID, String pKey, int requestCode) {
        this.activity = activity;
        this.purchaseCallback = purchaseCallback;
        this.productSku = MonthlyID;
        this.premiumKey = pKey;
        this.requestCode = requestCode;
    }

    /**
     * setup() overwrites this with the key resource before building the helper.
     */
    public String base64Key = "XXXXXXXXX";

    /**
     * Returns whether the activity result was consumed. It is true when the helper is gone or the
     * request code matches, and false only for a different request code. Every matched path
     * reports exactly one IabResult to helper.purchaseListener when that listener is set. The one
     * exception is an unexpected response-code type, which throws instead.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Boolean ret;
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // With no helper, for example after destroy(), the result counts as handled without being
        // examined.
        if (iabHelper == null) ret = true;
        else {
            IabHelper helper = iabHelper;
            // only results of the helper's own purchase request are handled here
            if (requestCode != helper.requestCode) {
                ret = false;
            } else {
                helper.checkNotDisposed();
                helper.checkSetupDone("handleActivityResult");
                // Called before any branch, so it also runs when an unexpected response type
                // throws below.
                helper.flagEndAsync();
                if (data == null) {
                    helper.logError("Null data in IAB activity result.");
                    IabResult result = new IabResult(-1002, "Null data in IAB result");
                    if (helper.purchaseListener != null) {
                        helper.purchaseListener.onIabPurchaseFinished(result, null);
                    }
                } else {
                    // The response code may arrive as an Integer or a Long; a Long is narrowed to
                    // int, and a missing code counts as 0, the OK value.
                    Object responseObject = data.getExtras().get("RESPONSE_CODE");
                    int responseCode;
                    if (responseObject == null) {
                        helper.logError("Intent with no response code, assuming OK (known issue)");
                        responseCode = 0;
                    } else if (responseObject instanceof Integer) {
                        responseCode = (Integer) responseObject;
                    } else if (responseObject instanceof Long) {
                        responseCode = (int) ((Long) responseObject).longValue();
                    } else {
                        helper.logError("Unexpected type for intent response code.");
                        helper.logError(responseObject.getClass().getName());
                        throw new RuntimeException("Unexpected type for intent response code: " + responseObject.getClass().getName());
                    }
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    // Only RESULT_OK (-1) from the activity together with response 0 parses a
                    // purchase; RESULT_OK with any nonzero response falls to the next branch.
                    if (resultCode == -1 && responseCode == 0) {
                        if (helper.debugLog) {
                            Log.d(helper.debugTag, "Successful resultcode from purchase activity.");
                        }
                        helper.logDebug("Purchase data: " + purchaseData);
                        helper.logDebug("Data signature: " + dataSignature);
                        helper.logDebug("Extras: " + data.getExtras());
                        helper.logDebug("Expected item type: " + helper.purchasingItemType);
                        if (purchaseData != null && dataSignature != null) {
                            try {
                                Purchase purchase = new Purchase(helper.purchasingItemType, purchaseData, dataSignature);
                                String sku = purchase.sku;
                                // Verification uses the helper's signatureBase64. On failure the
                                // parsed purchase is still passed along, while the other failures
                                // pass null.
                                if (!PurchaseVerifier.verifyPurchase(helper.signatureBase64, purchaseData, dataSignature)) {
                                    helper.logError("Purchase signature verification FAILED for sku " + sku);
                                    IabResult result = new IabResult(-1003, "Signature verification failed for sku " + sku);
                                    if (helper.purchaseListener != null) {
                                        helper.purchaseListener.onIabPurchaseFinished(result, purchase);
                                    }
                                } else {
                                    if (helper.debugLog) {
                                        Log.d(helper.debugTag, "Purchase signature successfully verified.");
                                    }
                                    if (helper.purchaseListener != null) {
                                        IabResult result = new IabResult(0, "Success");
                                        helper.purchaseListener.onIabPurchaseFinished(result, purchase);
                                    }
                                }
                            } catch (JSONException e) {
                                // Purchase JSON that the Purchase constructor cannot parse ends up
                                // here and is reported with no purchase.
                                helper.logError("Failed to parse purchase data.");
                                e.printStackTrace();
                                IabResult result = new IabResult(-1002, "Failed to parse purchase data.");
                                if (helper.purchaseListener != null) {
                                    helper.purchaseListener.onIabPurchaseFinished(result, null);
                                }
                            }
                        } else {
                            helper.logError("BUG: either purchaseData or dataSignature is null.");
                            helper.logDebug("Extras: " + data.getExtras().toString());
                            IabResult result = new IabResult(-1008, "IAB returned null purchaseData or dataSignature");
                            if (helper.purchaseListener != null) {
                                helper.purchaseListener.onIabPurchaseFinished(result, null);
                            }
                        }
                    } else if (resultCode == -1) {
                        helper.logDebug("Result code was OK but in-app billing response was not OK: " + IabHelper.getResponseDesc(responseCode));
                        if (helper.purchaseListener != null) {
                            IabResult result = new IabResult(responseCode, "Problem purchashing item.");
                            helper.purchaseListener.onIabPurchaseFinished(result, null);
                        }
                    } else if (resultCode == 0) {
                        helper.logDebug("Purchase canceled - Response: " + IabHelper.getResponseDesc(responseCode));
                        IabResult result = new IabResult(-1005, "User canceled.");
                        if (helper.purchaseListener != null) {
                            helper.purchaseListener.onIabPurchaseFinished(result, null);
                        }
                    } else {
                        // Any other activity result code ends up here.
                        helper.logError("Purchase failed. Result code: " + Integer.toString(resultCode) + ". Response: " + IabHelper.getResponseDesc(responseCode));
                        IabResult result = new IabResult(-1006, "Unknown purchase response.");
                        if (helper.purchaseListener != null) {
                            helper.purchaseListener.onIabPurchaseFinished(result, null);
                        }
                    }
                }
                ret = true;
            }
            // Both paths keep ret as it was; the handled case only adds a log line.
            if (!ret) {
                ret = false;
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Must run before a purchase is launched, because PurchaseRunnable uses iabHelper and
     * markAdsDisabled uses prefs. Setup finishes asynchronously, and its callback only logs the
     * outcome.
     */
    public void setup() {
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        base64Key = activity.getResources().getString(R.string.base64encodedKey);

        Log.d(TAG, "Creating IAB helper.");
        iabHelper = new IabHelper(activity, base64Key);
        iabHelper.checkNotDisposed();

        iabHelper.debugLog = false;

        Log.d(TAG, "Starting setup.");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                } else {
                    // Returns early if destroy() cleared the helper before setup finished.
                    if (iabHelper == null) return;
                    Log.d(TAG, "Setup successful. Querying inventory.");
                }


            }
        });
    }

    /**
     * If dispose() throws AsyncOperationException, the exception propagates and iabHelper stays
     * set.
     */
    public void destroy() throws IabHelper.AsyncOperationException {
        Log.d(TAG, "Destroying helper.");
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }
    }

    /**
     * Ignores results once destroy() has nulled the helper; failed purchases are only logged.
     */
    public IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
            if (iabHelper == null) return;

            if (!result.isSuccess()) {
                String erot = "Error purchasing: " + result;
                Log.e(TAG, "**** TrivialDrive Error: " + erot);
            } else {
                isValidPurchase(purchase);
                Log.d(TAG, "Purchase successful.");
                // A success for a different SKU is logged but unlocks nothing, so each flow reacts
                // only to its own product.
                if (purchase.sku.equals(productSku)) {

                    // The flags are committed before the callback runs, so the callback can
                    // already read them.
                    markAdsDisabled();
                    purchaseCallback.onPurchaseComplete("MyBilling");

                }
            }

        }
    };

    /**
     * Sets both the shared isAdsDisabled flag and this flow's premiumKey in one synchronous
     * commit; prefs must already have been assigned by setup().
     */
    public final void markAdsDisabled() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isAdsDisabled", true);
        editor.putBoolean(premiumKey, true);
        editor.commit();
    }

    public boolean isValidPurchase(Purchase result) {
        boolean ret = true;
        String sku = result.orderId;
        return ret;
    }

}
