/*
 * Checks what VideoSpeedChangerApplication sets up when it is created. Its billing client has no
 * plan until the main looper runs the bind to the installed billing service, and the plan then
 * stays FREE when no purchase verifies. Each registered listener hears the result once. A
 * preference written on first creation is left as it is by later onCreate calls.
 */
package com.torrolin.videospeedchanger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.UnpaidBillingService;

import java.util.ArrayList;
import java.util.List;

import billing.PlanType;
import keys.PreferenceKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** VideoSpeedChangerApplication.onCreate: the billing client's plan, its listeners, the old-user flag. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    /**
     * Robolectric creates the application and runs its onCreate before each test.
     */
    private final VideoSpeedChangerApplication app = (VideoSpeedChangerApplication) RuntimeEnvironment.getApplication();

    /** The device's billing service, as the premium tests install it (also for LaunchApp). */
    static void install(UnpaidBillingService service) {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), service);
    }

    @Test
    public void theBillingClientReportsFreeAndTheListenersHearIt() {
        // Installed before the looper idles, because the bind is only resolved when queued
        // main-thread work runs.
        install(new UnpaidBillingService());
        List<boolean[]> heard = new ArrayList<>();
        // Each call is recorded with its three flags in the order isFree, hasStore, isReady.
        app.listeners.add((isFree, hasStore, isReady) -> heard.add(new boolean[] {isFree, hasStore, isReady}));
        // No plan yet, because the bind and the purchase query have not run.
        assertNull(app.getBillingClient().planType);

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlanType.FREE, app.getBillingClient().planType);
        assertTrue(app.isFreeUser());
        assertFalse(app.isPaidUser());
        assertEquals(1, heard.size());
        // Exactly one call with all three flags true: free, store present, ready.
        assertArrayEquals(new boolean[] {true, true, true}, heard.get(0));
    }

    @Test
    public void anOwnedSubscriptionWhoseSignatureFailsLeavesThePlanFree() {
        install(new UnpaidBillingService() {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                // Starts from the parent's unpaid answer; its data and signature lists must
                // already exist for the additions below.
                Bundle owned = super.getPurchases(apiVersion, packageName, type, continuationToken);
                // An owned purchase in state 0, paired with a signature that fails the check, so
                // the client ignores it.
                owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"productId\":\"premium_monthly\",\"purchaseState\":0}");
                owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("c2lnbmF0dXJl");
                return owned;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlanType.FREE, app.getBillingClient().planType);
        assertFalse(app.isPaidUser());
    }

    @Test
    public void theOldUserFlagIsWrittenOnce() {
        SharedPreferences prefs = app.userPrefs.preferences;
        // Looks the key up through PreferenceKeys by its index, as the application code does.
        String key = PreferenceKeys.keyName(11);
        assertTrue(prefs.contains(key));
        boolean written = prefs.getBoolean(key, false);
        // Flips the stored value; if onCreate rewrote the flag, the original value would come
        // back.
        prefs.edit().putBoolean(key, !written).commit();
        app.onCreate();
        // The flipped value survives the second onCreate, so the flag is only written when it is
        // absent.
        assertEquals(!written, app.userPrefs.preferences.getBoolean(key, written));
    }
}
