/*
 * Fetches the more-apps list with a Volley request and keeps any parsed answer in the static
 * bannerData; show() opens the dialog only once that data exists. A show() before the data arrives
 * sets showWhenLoaded and starts load(). PromoResponseListener then stores the data and calls
 * show() again, while PromoErrorListener only clears the flag.
 */
package app.promo.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torrolin.videospeedchanger.R;

/**
 * The developer's "more apps" promotion. The list comes from the more-apps server; once an answer
 * has arrived (bannerData) the dialog offers the developer's page in the store.
 */
public class AppPromoDialog {
    /**
     * Static, so one successful load serves every later instance until the process ends;
     * isBannerAvailable checks it.
     */
    public static Object bannerData;

    public Context context;
    public String packageName;
    public String accountName;
    /**
     * Set when show() finds no data; the response listener clears it and shows the dialog, and the
     * error listener just clears it.
     */
    public boolean showWhenLoaded = false;

    public AppPromoDialog(Activity activity, String packageName, String accountName) {
        this.context = activity;
        this.packageName = packageName;
        this.accountName = accountName;
    }

    public void load() {
        String moreAppsUrl = "http://apps.example/Ads/webservices/InHouseAds/MoreApps.php?Package_Name="
                + packageName + "&Account_Name=" + accountName;
        // Method 0 is a GET; each call builds a new request queue, and both listeners get this
        // instance so they can reach showWhenLoaded.
        Volley.newRequestQueue(context).add(new StringRequest(0, moreAppsUrl, new PromoResponseListener(this), new PromoErrorListener(this)));
    }

    public void show() {
        if (bannerData == null) {
            showWhenLoaded = true;
            load();
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(R.string.more_apps)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store page opened is chosen by accountName.
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/developer?id=" + accountName));
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static boolean isBannerAvailable() {
        return bannerData != null;
    }

    public static void showBanner(Activity activity, String packageName, String accountName) {
        new AppPromoDialog(activity, packageName, accountName).show();
    }
}
