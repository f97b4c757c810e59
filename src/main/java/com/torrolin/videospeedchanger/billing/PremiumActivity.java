/*
 * Shows a subscription offer screen with a monthly and a yearly plan and runs in-app billing for
 * them. onCreate builds one PurchaseFlow per SKU plus an IabHelper; once helper setup succeeds,
 * PurchaseQueryTask loads owned subscriptions on a background thread, then reveals the restore
 * controls and fills in prices through updatePrices. Prices, currency code and purchase flags come
 * from default SharedPreferences under keys such as "PMS_microprice" and "isPMSPurchased", the
 * latter also handed to the flows. Purchase outcomes arrive through onPurchaseComplete, which
 * closes the screen with RESULT_OK once the "isAdsDisabled" preference is set. Clicks on plans,
 * restore, close and dismiss go to listener objects that receive this activity.
 */
package com.torrolin.videospeedchanger.billing;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.billing.premium.BackClickListener;
import app.billing.premium.CancelClickListener;
import app.billing.premium.MonthlyClickListener;
import app.billing.premium.PurchaseCallback;
import app.billing.premium.PurchaseFlow;
import app.billing.premium.RestoreClickListener;
import app.billing.premium.YearlyClickListener;
import app.iab.IabHelper;
import app.iab.IabResult;
import app.iab.Inventory;
import app.iab.Purchase;

import com.torrolin.videospeedchanger.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Acts as its own PurchaseCallback, so both flows report back into onPurchaseComplete on this
 * instance.
 */
public class PremiumActivity extends Activity implements PurchaseCallback {

    public String base64Key = "XXXXXXXXX";
    public String monthlySku = "XXXXXXXXX";
    public String yearlySku = "XXXXXXXXX";
    public TextView monthAmountText;
    public TextView annualAmountText;
    public TextView offerText;
    public TextView restorePurchaseText;
    public TextView monthTrialText;
    public TextView yearlyTrialText;
    public TextView titleText;
    public RelativeLayout monthlyPlanLayout;
    public RelativeLayout annualPlanLayout;
    public RelativeLayout dismissLayout;
    public LinearLayout newPurchasesLayout;
    public ImageButton closeButton;

    /**
     * Set in onCreate and cleared to null in onDestroy; the setup listener checks for null so a
     * setup that finishes after destruction starts no query.
     */
    public IabHelper billingHelper ;

    public PurchaseFlow monthlyPurchaseChecker = null;
    public PurchaseFlow yearlyPurchaseChecker = null;

    public SharedPreferences prefs ;
    public String discountText,billingText,monthlyPriceText;
    /**
     * Holds the result of the latest queryPurchases call; each call replaces it with a new list.
     */
    public List<Purchase> purchases = null;

    /**
     * Asks the helper for owned purchases of item type "subs" and copies every entry of the filled
     * Inventory into a fresh list. A JSONException or RemoteException is only printed, so the
     * caller then gets whatever the inventory holds, possibly an empty list, never null. Called
     * from PurchaseQueryTask.doInBackground, so it runs off the main thread.
     */
    public final List<Purchase> queryPurchases(){
        Inventory inventory = new Inventory();
        purchases = new ArrayList<>();
        try {
            // The returned status code is only logged; it does not change what is returned.
            int res = billingHelper.loadPurchases(inventory, "subs");
            Log.i("queryPurchases", "" + res);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        List<Purchase> list = new ArrayList<Purchase>(inventory.purchaseMap.values());
        if(list.size() > 0){
            purchases.addAll(list);
        }
        return purchases;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_premium1);
        Intent intent=getIntent();
        // These overwrite the field initializers. They must run before the flows and IabHelper
        // below, which receive the values.
        monthlySku = getResources().getString(R.string.sku_premium_monthly_subs);
        yearlySku = getResources().getString(R.string.sku_premium_yearly_subs);
        base64Key = getResources().getString(R.string.base64encodedKey);

        // The preference key and request code given to each flow must match the keys read in
        // updatePrices, onPurchaseComplete and onResume; the monthly plan uses 10213 and the
        // yearly 10214.
        monthlyPurchaseChecker = new PurchaseFlow(this,this,
                monthlySku,"isPMSPurchased",10213);
        monthlyPurchaseChecker.setup();
        yearlyPurchaseChecker  = new PurchaseFlow(this,this,
                yearlySku,"isPYSPurchased",10214);
        yearlyPurchaseChecker.setup();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        billingHelper = new IabHelper(this, base64Key);
        billingHelper.debugLog = false;

        // Setup completes asynchronously; the purchase query is started only from this callback,
        // after a non-null, successful result.
        billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                                                     @Override
                                                     public void onIabSetupFinished(IabResult result) {
                                                         if(result==null){
                                                             return;
                                                         }
                                                         if(!result.isSuccess()) {
                                                             return;
                                                         }
                                                         if(billingHelper==null){
                                                             return;
                                                         }
                                                         new PurchaseQueryTask().execute();
                                                     }
                                                 });

        // Read from the launching intent but not used further in this method.
        String activity=intent.getStringExtra("activity");

        monthAmountText =(TextView) findViewById(R.id.month_amount_txt);
        annualAmountText =(TextView) findViewById(R.id.annual_amount_txt);
        offerText =(TextView) findViewById(R.id.offer_txt);
        TextView dismissText =(TextView) findViewById(R.id.txt_dismiss);
        restorePurchaseText =(TextView) findViewById(R.id.txt_restorePurchase);
        monthTrialText =(TextView) findViewById(R.id.trial_txt_month);
        yearlyTrialText =(TextView) findViewById(R.id.trial_txt_yearly);
        titleText =(TextView) findViewById(R.id.text_subscribe_to);
        monthlyPlanLayout =(RelativeLayout) findViewById(R.id.monyhly_plan_lay);
        annualPlanLayout =(RelativeLayout) findViewById(R.id.annual_plan_lay);
        dismissLayout =(RelativeLayout) findViewById(R.id.lay_dismiss);
        newPurchasesLayout =(LinearLayout) findViewById(R.id.lay_new_purchases);
        closeButton =(ImageButton) findViewById(R.id.btn_close);

        String mString1 = getResources().getString(R.string.premium_access);
        String mString2 = getResources().getString(R.string.txt_premium);

        String subscribeString = mString1 + " " + mString2.toUpperCase();
        SpannableStringBuilder spannableString = new SpannableStringBuilder(subscribeString);
        // Bold the upper-cased "premium" part of the title
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        // The span starts at the length of the first string, so it also covers the joining space;
        // for parts of lengths 3 and 7 it spans indices 3 to 11.
        spannableString.setSpan(boldSpan, mString1.length(), subscribeString.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        titleText.setText(spannableString);
        monthlyPlanLayout.setOnClickListener(new MonthlyClickListener(this));
        annualPlanLayout.setOnClickListener(new YearlyClickListener(this));
        closeButton.setOnClickListener(new BackClickListener(this));
        restorePurchaseText.setOnClickListener(new RestoreClickListener(this));
        dismissLayout.setOnClickListener(new CancelClickListener(this));
    }

    /**
     * Takes a list such as the one queryPurchases returns. For each purchase whose SKU equals the
     * monthly or yearly SKU, the matching flow marks ads disabled and then reports
     * "MyBillingRestored", whose handler reads "isAdsDisabled" from preferences. A null or empty
     * list shows the no-purchase dialog instead; a non-empty list holding neither SKU does
     * nothing.
     */
    public final void restorePurchases(List<Purchase> list) {
        if (list != null && list.size() != 0) {
            for (int index = 0; index < list.size(); index++) {
                String sku = list.get(index).sku;
                if (sku.equals(monthlySku)) {
                    monthlyPurchaseChecker.markAdsDisabled();
                    monthlyPurchaseChecker.purchaseCallback.onPurchaseComplete("MyBillingRestored");
                }
                if (sku.equals(yearlySku)) {
                    yearlyPurchaseChecker.markAdsDisabled();
                    yearlyPurchaseChecker.purchaseCallback.onPurchaseComplete("MyBillingRestored");
                }
            }
        } else {
            showNoPurchaseDialog();
        }
    }

    /**
     * Shows a non-cancelable spinner while purchases load, then updates the screen on the main
     * thread.
     */
    public class PurchaseQueryTask extends AsyncTask<Void,Void,List<Purchase>> {
        public ProgressDialog progressDialog ;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(PremiumActivity.this,R.style.MyAlertDialogStyle);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        public List<Purchase> doInBackground(Void... params){
            return PremiumActivity.this.queryPurchases();
        }

        @Override
        public void onPostExecute(List<Purchase> purchases){
            super.onPostExecute(purchases);
            progressDialog.dismiss();
            restorePurchaseText.setVisibility(View.VISIBLE);
            newPurchasesLayout.setVisibility(View.VISIBLE);
            // Defaults are micro-units: 149000000 and 349000000 become 149.00 and 349.00 in
            // updatePrices.
            PremiumActivity.this.updatePrices(prefs.getLong("PMS_microprice", 149000000L),
                    prefs.getLong("PYS_microprice", 349000000L));
        }
    }

    /**
     * Converts micro-unit prices to units and builds three label texts. Worked with the defaults:
     * yearly p is 349.0 and monthly q is 149.0; p / 12 is 29.0833, formatted as "29.08" and parsed
     * back to 29.08; the discount is round(100 - 2908 / 149) = round(80.48) = 80, giving "80%"
     * plus the offer text.
     */
    public final void updatePrices(long dMonthly, long dYearly){

        DecimalFormat df = new DecimalFormat("0.00");
        float p = (float) (dYearly/1000000f);
        float q = (float) (dMonthly/1000000f);
        try {
            // The monthly currency code is used for both the monthly and the yearly price.
            final String mCurrencyCode = prefs.getString("PMS_currencycode", "");
            float mPrice = Float.parseFloat(df.format(p / 12));
            int mDiscount = Math.round(100 - mPrice * 100 / q);
            discountText =mDiscount+"%\n"+getResources().getString(R.string.offer_off);
            billingText = getResources().getString(R.string.then) +" " + mCurrencyCode + " " + mPrice
                    + "/" + getResources().getString(R.string.text_month)+ " (" +
                    getResources().getString(R.string.billed) +  " " + mCurrencyCode + " " + p + "/" +
                    getResources().getString(R.string.text_year)+")";
            monthlyPriceText=mCurrencyCode + " " + q + "/" + getResources().getString(R.string.text_month);

        } catch (Exception | Error ignored) {
            ignored.printStackTrace();
            String mYearlyPrice = prefs.getString("PYS_price", "$24.99");
            String mMonthlyPrice = prefs.getString("PMS_price", "$3.99");
            billingText=  mYearlyPrice + "/" + getResources().getString(R.string.text_year);
            monthlyPriceText=mMonthlyPrice + "/" + getResources().getString(R.string.text_month);
            discountText=getResources().getString(R.string.save_premium);
        }
        offerText.setText(discountText);
        annualAmountText.setText(billingText);
        monthAmountText.setText(monthlyPriceText);

        // Labels reflect the stored per-plan purchase flags; a purchased yearly plan uses white
        // text, unlike the green monthly one.
        if (prefs.getBoolean("isPMSPurchased", false)) {
            monthTrialText.setText(getResources().getString(R.string.purchased));
            monthTrialText.setTextColor(getResources().getColor(R.color.green));
        } else {
            monthTrialText.setText(getResources().getString(R.string.start_now));
            monthTrialText.setTextColor(getResources().getColor(R.color.color_black));
        }
        if (prefs.getBoolean("isPYSPurchased", false)) {
            yearlyTrialText.setText(getResources().getString(R.string.purchased));
            yearlyTrialText.setTextColor(getResources().getColor(R.color.color_white));
        } else {
            yearlyTrialText.setText(getResources().getString(R.string.try_free));
            yearlyTrialText.setTextColor(getResources().getColor(R.color.background_color));
        }
    }

    @Override
    public void onPurchaseComplete(String call) {
        if (call.equals("MyBilling")) {
            if (prefs.getBoolean("isAdsDisabled", false)) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (call.equals("MyBillingRestored")) {
            if (prefs.getBoolean("isAdsDisabled", false)) {
                if (prefs.getBoolean("isPMSPurchased", false)) {
                    monthTrialText.setText(getResources().getString(R.string.restored));
                    monthTrialText.setTextColor(getResources().getColor(R.color.green));
                }
                if (prefs.getBoolean("isPYSPurchased", false)) {
                    yearlyTrialText.setText(getResources().getString(R.string.restored));
                    yearlyTrialText.setTextColor(getResources().getColor(R.color.color_white));
                }
                // Looks up the same view as yearlyTrialText; it only serves to post the delayed
                // finish on the main thread.
                TextView subsTextView =(TextView) findViewById(R.id.trial_txt_yearly);
                subsTextView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                }, 1000);
            }
        }
    }

    /**
     * Builds a non-cancelable dialog from the error layout; the second button is hidden, so the OK
     * button is the only way to close it.
     */
    public final void showNoPurchaseDialog(){
        final Dialog dialog=new Dialog(this,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.error_dialog);
        TextView dialogTitle=(TextView) dialog.findViewById(R.id.txtapp);
        dialogTitle.setText(getResources().getString(R.string.app_name));
        TextView dialogText=(TextView) dialog.findViewById(R.id.txt);
        dialogText.setText(getResources().getString(R.string.no_purchase_found));
        Button cancelBtn=(Button) dialog.findViewById(R.id.btn_ok);
        cancelBtn.setText(getResources().getString(R.string.ok));
        Button settingsBtn=(Button) dialog.findViewById(R.id.btn_conti);
        settingsBtn.setVisibility(View.GONE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Styling is applied only when the dialog has a window, which avoids a
        // NullPointerException.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (yearlyPurchaseChecker != null)
            yearlyPurchaseChecker.handleActivityResult(requestCode, resultCode, data);
        if (monthlyPurchaseChecker != null)
            monthlyPurchaseChecker.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            monthlyPurchaseChecker.destroy();
            yearlyPurchaseChecker.destroy();
            if (billingHelper != null) {
                billingHelper.dispose();
                billingHelper = null;
            }
        } catch (IabHelper.IabException | NullPointerException ignored) {
            ignored.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (prefs.getBoolean("isAdsDisabled", false)){
            if (prefs.getBoolean("isPMSPurchased", false)) {
                monthTrialText.setText(getResources().getString(R.string.purchased));
                monthTrialText.setTextColor(getResources().getColor(R.color.green));
            }
            else {
                monthTrialText.setText(getResources().getString(R.string.start_now));
                monthTrialText.setTextColor(getResources().getColor(R.color.color_black));
            }
            if (prefs.getBoolean("isPYSPurchased", false)) {
                yearlyTrialText.setText(getResources().getString(R.string.purchased));
                yearlyTrialText.setTextColor(getResources().getColor(R.color.color_white));
            }
            else {
                yearlyTrialText.setText(getResources().getString(R.string.try_free));
                yearlyTrialText.setTextColor(getResources().getColor(R.color.background_color));
            }
        }
    }
}
