/*
 * Drives the premium screen against a billing service bound to the store's bind intent, and checks
 * the plan prices, the restore dialog, the product a plan tap asks for, and how purchase results
 * and signatures are judged. Each test opens the screen through open(), which polls until the
 * purchase query has made the plans visible. The test then works on the activity's fields and
 * preferences directly. The bound Store records each product id the purchase flow asks a buy
 * intent for, so a test can check the requests while no purchase ever completes.
 */
package com.torrolin.videospeedchanger.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import app.billing.premium.PurchaseFlow;
import app.iab.IabHelper;
import app.iab.IabResult;

import com.android.vending.billing.UnpaidBillingService;
import com.torrolin.videospeedchanger.R;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import verification.PurchaseVerifier;

/** The premium screen with Google Play's billing service replaced by the unpaid stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

    /** The stand-in, noting which products the purchase flow asked it for. */
    static class Store extends UnpaidBillingService {
        /**
         * Product ids in the order getBuyIntent was called. Each test instance gets a new Store,
         * so the list starts empty.
         */
        final List<String> asked = new ArrayList<>();

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
            // Recorded before delegating, so the id is kept whatever the inherited call answers.
            asked.add(sku);
            return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
        }
    }

    /**
     * Given to Robolectric as the binder for the billing bind intent, so the activity's
     * bindService reaches this object.
     */
    private final Store store = new Store();

    @Before
    public void installBillingStandIn() {
        // Must equal the intent the billing helper binds with, or Robolectric does not hand over
        // the store.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), store);
    }

    /** Opens the screen and waits until the purchase query has shown the plans. */
    private PremiumActivity open() throws InterruptedException {
        PremiumActivity activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        // Polls at most 500 times, 10 ms apart, which is about 5 s. Each idle runs the callbacks
        // posted to the main looper, so the query's results can reach the views.
        for (int i = 0; i < 500 && activity.newPurchasesLayout.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails here with a clear message if the plans never appeared within the polling limit.
        assertEquals(View.VISIBLE, activity.newPurchasesLayout.getVisibility());
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithThePlansAndTheDefaultPrices() throws Exception {
        PremiumActivity activity = open();
        assertEquals(View.VISIBLE, activity.restorePurchaseText.getVisibility());
        assertEquals("Subscribe to PREMIUM", text(activity, R.id.text_subscribe_to));
        assertEquals(" 149.0/month", text(activity, R.id.month_amount_txt));
        // 349.0 a year over 12 months is 29.083…, shown as 29.08.
        assertEquals("then  29.08/month (billed  349.0/year)", text(activity, R.id.annual_amount_txt));
        // Compares the yearly price with twelve monthly ones: 1 - 349 / (12 × 149) = 1 - 349 /
        // 1788 ≈ 0.805, so 80%.
        assertEquals("80%\nOFF", text(activity, R.id.offer_txt));
        assertEquals("Start now", text(activity, R.id.trial_txt_month));
        assertEquals("Try free", text(activity, R.id.trial_txt_yearly));
    }

    @Test
    public void restoreWithNothingBoughtShowsNoPurchaseFound() throws Exception {
        PremiumActivity activity = open();
        activity.restorePurchaseText.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("No purchase found.", ((TextView) dialog.findViewById(R.id.txt)).getText().toString());
        // OK must dismiss the dialog.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aPlanTapAsksTheStoreAndBuysNothing() throws Exception {
        PremiumActivity activity = open();
        activity.monthlyPlanLayout.performClick();
        activity.annualPlanLayout.performClick();
        // Lets work posted by the two taps run before the requests are read.
        shadowOf(Looper.getMainLooper()).idle();
        // One request per tap, in tap order: monthly, then yearly.
        assertEquals(List.of("premium_monthly", "premium_yearly"), store.asked);
        // No purchase screen was launched, no premium flag was written and the screen stays open.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(activity.prefs.getBoolean("isAdsDisabled", false));
        assertFalse(activity.prefs.getBoolean("isPMSPurchased", false));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void savedPricesAndAPurchasedPlanAreShown() throws Exception {
        PremiumActivity activity = open();
        // commit() writes synchronously, so updatePrices already sees the currency code and the
        // purchased flag.
        activity.prefs.edit().putString("PMS_currencycode", "USD").putBoolean("isPMSPurchased", true).commit();
        // Prices are given in micros: 12000000 / 1,000,000 = 12.0 a month, and 120000000 /
        // 1,000,000 = 120.0 a year.
        activity.updatePrices(12000000L, 120000000L);
        assertEquals("USD 12.0/month", text(activity, R.id.month_amount_txt));
        assertEquals("then USD 10.0/month (billed USD 120.0/year)", text(activity, R.id.annual_amount_txt));
        // 1 - 120 / (12 × 12) = 1 - 0.833 ≈ 0.167, rounded to 17%.
        assertEquals("17%\nOFF", text(activity, R.id.offer_txt));
        // The purchased flag changes only the monthly button, so the yearly one still reads Try
        // free.
        assertEquals("Purchased", text(activity, R.id.trial_txt_month));
        assertEquals("Try free", text(activity, R.id.trial_txt_yearly));
    }

    @Test
    public void aDecimalCommaLocaleFallsBackToTheSavedPriceTexts() throws Exception {
        PremiumActivity activity = open();
        Locale locale = Locale.getDefault();
        // Locale.GERMANY writes decimals with a comma. The default is restored in finally so later
        // tests don't run under it.
        Locale.setDefault(Locale.GERMANY);
        try {
            activity.updatePrices(149000000L, 349000000L);
        } finally {
            Locale.setDefault(locale);
        }
        // In this locale the computed prices are not shown. The saved texts appear instead, with a
        // savings line that has no percentage.
        assertEquals("$3.99/month", text(activity, R.id.month_amount_txt));
        assertEquals("$24.99/year", text(activity, R.id.annual_amount_txt));
        assertEquals("Save with the yearly plan", text(activity, R.id.offer_txt));
    }

    @Test
    public void theSignatureCheckAcceptsOnlyTheKeysOwnSignature() throws Exception {
        // A fresh 1024-bit RSA pair is made each run, so the key and the signature both come from
        // here.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        String data = "{\"productId\":\"premium_monthly\",\"orderId\":\"1\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        // The signature and the public key are both Base64 without line breaks, the form
        // verifyPurchase takes them in.
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);

        assertTrue(PurchaseVerifier.verifyPurchase(key, data, signature));
        // Turning order id 1 into 2 (the only 1 in the data) must fail the check.
        assertFalse(PurchaseVerifier.verifyPurchase(key, data.replace("1", "2"), signature));
        // A 128-byte signature, the length a 1024-bit key produces, that this key did not make.
        assertFalse(PurchaseVerifier.verifyPurchase(key, data, Base64.encodeToString(new byte[128], Base64.NO_WRAP)));
        // A key string other than the generated key's encoding is rejected as well.
        assertFalse(PurchaseVerifier.verifyPurchase("PLACEHOLDER_NO_KEY", data, signature));
    }

    @Test
    public void purchaseResultsThatAreNotAValidPurchaseBuyNothing() throws Exception {
        PremiumActivity activity = open();
        PurchaseFlow flow = activity.monthlyPurchaseChecker;
        IabHelper helper = flow.iabHelper;
        // handleActivityResult handles only this request code, so 10214 below counts as another
        // caller's result.
        helper.requestCode = 10213;
        final List<String> results = new ArrayList<>();
        // Records each result's text and then forwards it to the flow's own listener, so the
        // flow's handling still runs.
        helper.purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, app.iab.Purchase purchase) {
                results.add(result.toString());
                flow.purchaseFinishedListener.onIabPurchaseFinished(result, purchase);
            }
        };

        // A result for another request code is not handled and reports nothing.
        assertFalse(flow.handleActivityResult(10214, Activity.RESULT_OK, null));
        // RESULT_OK with no data must report response -1002.
        assertTrue(flow.handleActivityResult(10213, Activity.RESULT_OK, null));
        // RESULT_CANCELED with RESPONSE_CODE 1 must report -1005.
        assertTrue(flow.handleActivityResult(10213, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1)));
        // A well-formed purchase whose signature does not verify must report -1003.
        Intent signed = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"premium_monthly\",\"orderId\":\"1\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
        assertTrue(flow.handleActivityResult(10213, Activity.RESULT_OK, signed));

        // Three results, since the foreign request code added none.
        assertEquals(3, results.size());
        assertTrue(results.get(0), results.get(0).contains("response: -1002"));
        assertTrue(results.get(1), results.get(1).contains("response: -1005"));
        assertTrue(results.get(2), results.get(2).contains("response: -1003"));
        // None of the three results unlocked premium.
        assertFalse(activity.prefs.getBoolean("isAdsDisabled", false));
        assertFalse(activity.prefs.getBoolean("isPMSPurchased", false));
    }
}
