// Stand-in for Google Play's billing client library, which is not served here. It binds to the
// device's in-app billing service (Google Play's; under test the stand-in UnpaidBillingService) and
// relays that service's answers for subscriptions: the products' details and the purchases owned.
// Without a billing service it reports billing as unavailable.
package com.android.billingclient.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final int OK = 0;
    public static final int SERVICE_DISCONNECTED = -1;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ERROR = 6;

    public interface StateListener {
        void onBillingSetupFinished(int responseCode);

        void onBillingServiceDisconnected();
    }

    public interface ProductDetailsListener {
        void onProductDetailsResponse(int responseCode, List<ProductDetails> details);
    }

    public interface PurchasesListener {
        void onPurchasesResponse(int responseCode, List<Purchase> purchases);
    }

    private final Context context;
    private IInAppBillingService service;

    /**
     * The real library's BillingClient is abstract and is built through
     * BillingClient.newBuilder(context), whereas this stub is constructed directly and takes no
     * purchases-updated listener.
     */
    public BillingClient(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * These callbacks pass a bare int response code, where the real library passes a BillingResult
     * that also carries a debug message.
     */
    public void startConnection(StateListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                int code = BILLING_UNAVAILABLE;
                if (service != null) {
                    try {
                        code = service.isBillingSupported(3, context.getPackageName(), "subs");
                    } catch (RemoteException e) {
                        code = SERVICE_DISCONNECTED;
                    }
                }
                listener.onBillingSetupFinished(code);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
                listener.onBillingServiceDisconnected();
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            listener.onBillingSetupFinished(BILLING_UNAVAILABLE);
        }
    }

    public void queryProductDetails(List<String> productIds, ProductDetailsListener listener) {
        List<ProductDetails> details = new ArrayList<>();
        if (service == null) {
            listener.onProductDetailsResponse(SERVICE_DISCONNECTED, details);
            return;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(productIds));
        try {
            Bundle answer = service.getSkuDetails(3, context.getPackageName(), "subs", query);
            List<String> list = answer.getStringArrayList("DETAILS_LIST");
            if (list != null) {
                for (String json : list) {
                    details.add(new ProductDetails(json));
                }
            }
            listener.onProductDetailsResponse(answer.getInt("RESPONSE_CODE"), details);
        } catch (RemoteException | JSONException e) {
            listener.onProductDetailsResponse(ERROR, new ArrayList<>());
        }
    }

    /**
     * The product type is fixed to subs here, while the real library's queryPurchasesAsync takes
     * the product type in its params.
     */
    public void queryPurchases(PurchasesListener listener) {
        List<Purchase> purchases = new ArrayList<>();
        if (service == null) {
            listener.onPurchasesResponse(SERVICE_DISCONNECTED, purchases);
            return;
        }
        try {
            Bundle answer = service.getPurchases(3, context.getPackageName(), "subs", null);
            List<String> data = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (data != null) {
                for (int i = 0; i < data.size(); i++) {
                    String signature = signatures != null && i < signatures.size() ? signatures.get(i) : "";
                    purchases.add(new Purchase(data.get(i), signature));
                }
            }
            listener.onPurchasesResponse(answer.getInt("RESPONSE_CODE"), purchases);
        } catch (RemoteException | JSONException e) {
            listener.onPurchasesResponse(ERROR, new ArrayList<>());
        }
    }
}
