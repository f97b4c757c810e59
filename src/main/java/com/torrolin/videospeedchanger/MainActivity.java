/*
 * The activity is the home screen. The user picks a video from the media store, the returned URI
 * is turned into a file path, and a file that passes the check opens WorkActivity with that path.
 * While VideoEncodeService runs, onResume registers progressReceiver, which updates the progress
 * bar and text from broadcast extras and records the output path. serviceListener stops the
 * service, unregisters the receiver, cancels the notification and deletes that output file. Ads
 * and the promo dialog load only while the "isAdsDisabled" preference is false. Storage permission
 * is asked for through a dialog that opens again after a denial or after a return from the app's
 * settings page.
 */
package com.torrolin.videospeedchanger;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.media.NativeAdLoader;
import app.billing.premium.BillingManager;
import app.promo.apps.AppPromoDialog;
import app.promo.apps.PromoErrorListener;
import app.promo.apps.PromoResponseListener;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.torrolin.videospeedchanger.billing.PremiumActivity;
import com.torrolin.videospeedchanger.service.VideoEncodeService;
import com.torrolin.videospeedchanger.video.SavedVideos;
import com.torrolin.videospeedchanger.video.WorkActivity;

import java.io.File;

@SuppressWarnings("ALL")
public class MainActivity extends Activity {
    public ImageView serviceButton,premiumButton,privacyButton;
    /**
     * selectVideoLayout and processLayout take turns: one is visible and the other gone, depending
     * on whether an encode is running.
     */
    public LinearLayout selectVideoLayout, yourCreationLayout,processLayout;
    public RelativeLayout serviceLayout;
    public FrameLayout adContainer;
    public TextView progressText;
    public ProgressBar progressBar;
    /**
     * Set when a permission result still lacks a storage permission; after that,
     * showPermissionDialog also shows a button that opens the app's system settings page.
     */
    public boolean storagePermissionDenied = false;
    public SharedPreferences preferences;
    /**
     * Created only when ads are not disabled, so it stays null otherwise.
     */
    public InterstitialAd interstitialAd;
    public AppPromoDialog promoManager;
    /**
     * Initialised in onCreate and disposed in onDestroy.
     */
    public BillingManager adManager;
    /**
     * Notification ID cancelled both when the user stops the encode and when progressReceiver
     * reports a failure.
     */
    public int notificationId = 140;
    /**
     * Last output path reported by progressReceiver; it is null until a broadcast arrives, and
     * serviceListener deletes a file only when it is non-null.
     */
    public String outputPath = null;

    public MainActivity() {
    }

    public OnClickListener pickVideoListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setTypeAndNormalize("video/*");
            intent.setAction(Intent.ACTION_PICK);
            intent.setData(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            // Request code 1 routes the chooser's result to the branch of onActivityResult that
            // resolves the picked video.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video)), 1);
        }
    };

    public OnClickListener savedVideosListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, SavedVideos.class);
            // The "way" extra is "mainActivity" here and "notification" when SavedVideos is opened
            // from the finished-encode button in progressReceiver.
            intent.putExtra("way", "mainActivity");
            startActivity(intent);
        }
    };

    public OnClickListener privacyPolicyListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String privacyLink = getResources().getString(R.string.privacy_policy_link);
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(privacyLink));
            startActivity(intent);
        }
    };

    public OnClickListener serviceListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectVideoLayout.setVisibility(View.VISIBLE);
            processLayout.setVisibility(View.GONE);
            Intent intent = new Intent(MainActivity.this, VideoEncodeService.class);
            // The service is stopped before the receiver is removed, so no further progress
            // broadcasts reach the UI that has just been reset.
            stopService(intent);
            try {
                // unregisterReceiver throws IllegalArgumentException when the receiver was never
                // registered, for example when onResume found no running service; the catch keeps
                // the click from crashing.
                getApplicationContext().unregisterReceiver(progressReceiver);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
            // Removes the partly written output whose path the last progress broadcast reported.
            if (outputPath != null) {
                deleteVideoFile(Uri.parse(outputPath));
            }
        }
    };

    public OnClickListener premiumListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intentPlan = new Intent(MainActivity.this, PremiumActivity.class);
            startActivity(intentPlan);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The second argument is the mask; because it equals the value of FLAG_FULLSCREEN, only
        // the fullscreen bit changes.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 1024);
        setContentView(R.layout.activity_main);
        selectVideoLayout = (LinearLayout) findViewById(R.id.select_video_lay);
        yourCreationLayout = (LinearLayout) findViewById(R.id.your_creation_lay);
        privacyButton = (ImageView) findViewById(R.id.privacy_btn);
        processLayout = (LinearLayout) findViewById(R.id.process_layout);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressText = (TextView) findViewById(R.id.progress_txt);
        premiumButton = (ImageView) findViewById(R.id.premium_btn);
        serviceLayout = (RelativeLayout) findViewById(R.id.lay_service);
        serviceButton = (ImageView) findViewById(R.id.service_btn);
        selectVideoLayout.setOnClickListener(pickVideoListener);
        yourCreationLayout.setOnClickListener(savedVideosListener);
        privacyButton.setOnClickListener(privacyPolicyListener);
        serviceLayout.setOnClickListener(serviceListener);
        premiumButton.setOnClickListener(premiumListener);
        adManager = new BillingManager();
        adManager.init(this);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_ad_id));
        // The preference is read separately at each ad step, so turning ads off skips the
        // interstitial, both native ads and the promo load.
        if (!preferences.getBoolean("isAdsDisabled", false)) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Loading again after each close keeps a fresh interstitial ready for the next
                    // display.
                    loadInterstitialAd();
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            // Off-screen container that is filled in advance and later attached to the exit
            // dialog.
            adContainer = new FrameLayout(getApplicationContext());
            new NativeAdLoader().loadAd(MainActivity.this, adContainer, true);
        }
        // The native ad on the main screen also needs an active network.
        if (isNetworkAvailable() && !preferences.getBoolean("isAdsDisabled", false)) {
            new NativeAdLoader().loadAd(MainActivity.this, (FrameLayout) this.findViewById(R.id.frameLayoutmain), false);
        }
        promoManager = new AppPromoDialog(MainActivity.this, getPackageName(), getResources().getString(R.string.dev_name));
        if (!preferences.getBoolean("isAdsDisabled", false)) {
            promoManager.load();
        }
        // Request the list of promoted apps for this package and account
        AppPromoDialog promo = promoManager;
        // The queue is built on the promo dialog's context, and the request is sent even when ads
        // are disabled.
        RequestQueue requestQueue = Volley.newRequestQueue(promo.context);
        String moreAppsUrl = "http://apps.example/Ads/webservices/InHouseAds/MoreApps.php?Package_Name="
                + promo.packageName + "&Account_Name=" + promo.accountName;
        // Method 0 is a GET in Volley; PromoResponseListener and PromoErrorListener receive the
        // result together with the promo instance.
        requestQueue.add(new StringRequest(0, moreAppsUrl, new PromoResponseListener(promo), new PromoErrorListener(promo)));
        // Android M Permission check
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // The dialog opens if either of the two storage permissions is missing.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                showPermissionDialog();
            }
        }
    }

    /**
     * Builds the exit confirmation dialog and places the preloaded native ad inside it. A view can
     * have only one parent, so the dismiss listener swaps adContainer for a new container and
     * starts a new load, which gives the next dialog its own ad.
     */
    public void showExitDialog() {
        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);
        try {
            if (!preferences.getBoolean("isAdsDisabled", false)) {
                if (adContainer != null && isNetworkAvailable()) {
                    FrameLayout layout = (FrameLayout) dialog.findViewById(R.id.frameLayout);
                    // addView throws if adContainer still has a parent; the catch lets the dialog
                    // open without the ad.
                    layout.addView(adContainer);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button button_No = (Button) dialog.findViewById(R.id.btn_no);
        Button button_Yes = (Button) dialog.findViewById(R.id.btn_yes);
        button_No.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button_Yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
                dialog.dismiss();
            }
        });
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }
        dialog.show();

        if (!preferences.getBoolean("isAdsDisabled", false)) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    adContainer = new FrameLayout(MainActivity.this);
                    new NativeAdLoader().loadAd(MainActivity.this, adContainer, true);

                }
            });
        }
    }

    /**
     * A null path means the picked URI could not be resolved. A non-null path still has to pass
     * ImageUtils.checkForValidFiles before WorkActivity opens; otherwise the user sees the
     * video-file error.
     */
    public final void handleVideoPath(String videoPath) {
        if (videoPath != null) {
            if (ImageUtils.checkForValidFiles(MainActivity.this, Uri.fromFile(new File(videoPath)))) {
                Intent mainIntent = new Intent(MainActivity.this, WorkActivity.class);
                mainIntent.putExtra("videoPath", videoPath);
                startActivity(mainIntent);
            } else {
                showErrorDialog(getResources().getString(R.string.video_file_error), null);
            }
        } else {
            showErrorDialog(getResources().getString(R.string.error_msg), null);
        }
    }

    /**
     * The Download button is shown only when a URI is given. Pressing it starts DownloadVideoTask,
     * which copies the content and then enters handleVideoPath again. The dialog cannot be
     * cancelled, so one of the buttons must be pressed.
     */
    public final void showErrorDialog(String errorNotice, final Uri videoUri) {
        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.process_running_dialog);
        dialog.setCancelable(false);
        TextView textView = (TextView) dialog.findViewById(R.id.txt);
        textView.setText(errorNotice);
        Button button_Cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        Button button_Download = (Button) dialog.findViewById(R.id.btn_download);
        if (videoUri == null) {
            button_Download.setVisibility(View.GONE);
        }
        button_Cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        button_Download.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (videoUri != null) {
                    new DownloadVideoTask(videoUri).execute();
                }
            }
        });
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        }
        dialog.show();
    }

    /**
     * Uses only uri.getPath(), so it works with file URIs and with plain paths passed through
     * Uri.parse. It returns false when the file is missing or deletion fails.
     */
    public final boolean deleteVideoFile(Uri file) {
        Uri uri = file;
        boolean isDeleted = false;
        File fileAux = new File(uri.getPath());
        if (fileAux.exists()) {
            isDeleted = fileAux.delete();
            // The scan broadcast is sent only for a file that existed, so the media store can drop
            // its entry.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileAux)));
        }
        return isDeleted;
    }

    /**
     * Compares class names against each running service that ActivityManager reports and returns
     * true on the first match.
     */
    public boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public final boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or it is not connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * The dialog cannot be cancelled. Its OK button requests both storage permissions under code
     * 100, which onRequestPermissionsResult handles.
     */
    public void showPermissionDialog() {
        final Dialog dialog = new Dialog(MainActivity.this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        dialog.setContentView(R.layout.permissionsdialog);
        dialog.setTitle(getResources().getString(R.string.permission).toString());
        dialog.setCancelable(false);
        Button dialogOkButton = (Button) dialog.findViewById(R.id.ok);
        TextView textView = (TextView) dialog.findViewById(R.id.permission_des);
        TextView textView1 = (TextView) dialog.findViewById(R.id.permission_des1);
        String textOne = getResources().getString(R.string.permission_des) + " " + getResources().getString(R.string.app_name);
        String textTwo = getResources().getString(R.string.permission_des1) + " " + getResources().getString(R.string.app_name) + getResources().getString(R.string.permission_des2);
        String textThree = "(" + getResources().getString(R.string.storage_access_reason) + ")";
        TextView textView2 = (TextView) dialog.findViewById(R.id.storage_access_reason);
        textView2.setText(textThree);
        textView.setText(textOne);
        textView1.setText(textTwo);
        dialogOkButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                }
                dialog.dismiss();
            }
        });
        if (storagePermissionDenied == true) {
            Button dialogSettingsButton = (Button) dialog.findViewById(R.id.settings);
            dialogSettingsButton.setVisibility(View.VISIBLE);
            dialogSettingsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 101 makes onActivityResult check the permissions again when the
                    // user returns from the settings page.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivityForResult(intent, 101);
                    dialog.dismiss();
                }
            });
        }
        dialog.show();
    }

    /**
     * Depends on interstitialAd being non-null; it is called only from the listener attached when
     * the ad is created.
     */
    public final void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The check for code 101 ignores resultCode, because the settings page has no meaningful
        // result.
        if (requestCode == 101) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog();
                }
            }
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // For code 1, the URI is first turned into a path. A null path from a URI that
                // isNewGooglePhotosUri accepts gets an error dialog with a Download button; any
                // other null path falls back to ImageUtils.getVideoPath.
                Uri uriVideo = data.getData();
                if (uriVideo != null) {
                    String videopath = ImageUtils.getPath(MainActivity.this, uriVideo);
                    if (videopath == null) {
                        if (ImageUtils.isNewGooglePhotosUri(uriVideo)) {
                            // Passing uriVideo makes showErrorDialog show the Download button that
                            // starts DownloadVideoTask.
                            showErrorDialog(getResources().getString(R.string.google_photo_video) + getResources().getString(R.string.download_time), uriVideo);
                        } else {
                            String path = ImageUtils.getVideoPath(MainActivity.this, uriVideo);
                            handleVideoPath(path);
                        }
                    } else {
                        handleVideoPath(videopath);
                    }
                } else {
                    showErrorDialog(getResources().getString(R.string.error_msg), null);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // IllegalArgumentException here means the receiver was never registered, because no
            // encode was running when the activity resumed.
            getApplicationContext().unregisterReceiver(progressReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        try {
            // Both catches only log, so a failing dispose cannot abort destruction.
            adManager.dispose();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Both branches check both permissions again and show the dialog, now with the
            // settings button, while either is missing. For example, with read granted and write
            // denied, grantResults[0] is granted but the write check fails, so the dialog opens
            // again.
            case 100: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            storagePermissionDenied = true;
                            showPermissionDialog();
                        }
                    }
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            storagePermissionDenied = true;
                            showPermissionDialog();
                        }
                    }
                }
            }
        }
    }

    /**
     * AsyncTask that copies a picked content URI to a local file on a background thread while an
     * indeterminate progress dialog blocks the screen.
     */
    public class DownloadVideoTask extends AsyncTask {
        public Uri videoUri = null;
        public ProgressDialog progressDialog;

        public DownloadVideoTask(Uri videoUri) {
            this.videoUri = videoUri;
        }

        @Override
        public Object doInBackground(Object[] params) {
            String filePath = null;
            String sourcePath = null;
            try {
                // The progress callback does nothing because the dialog is indeterminate; any
                // exception or error leaves sourcePath null.
                sourcePath = ImageUtils.getPathFromInputStreamUri(MainActivity.this, this.videoUri, percent -> { });
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
            filePath = sourcePath;
            return filePath;
        }

        @Override
        public void onPostExecute(Object path) {
            // Runs on the UI thread; the dialog is dismissed first, and a null path produces the
            // video-file error dialog.
            String videoPath = (String) path;
            super.onPostExecute(videoPath);
            try {
                progressDialog.dismiss();
                if (videoPath != null) {
                    handleVideoPath(videoPath);
                } else {
                    showErrorDialog(getResources().getString(R.string.video_file_error), null);
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(MainActivity.this, R.style.MyAlertDialogStyle);
            progressDialog.setMessage(getResources().getString(R.string.downloading));
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // With ads disabled the main native ad frame is hidden on every resume, which also covers
        // a purchase made in PremiumActivity.
        if (preferences.getBoolean("isAdsDisabled", false)) {
            FrameLayout layout = (FrameLayout) this.findViewById(R.id.frameLayoutmain);
            layout.setVisibility(View.GONE);
        }
        // The receiver is registered only while the encode service runs, so progress reaches the
        // screen only then.
        if (isServiceRunning(VideoEncodeService.class)) {
            if (Build.VERSION.SDK_INT >= 33) {
                // Context.RECEIVER_NOT_EXPORTED exists only from API 33, so older releases use the
                // two-argument form; the flag keeps other apps from delivering this action.
                getApplicationContext().registerReceiver(progressReceiver, new IntentFilter("myBroadcastFastSlow"), Context.RECEIVER_NOT_EXPORTED);
            } else {
                getApplicationContext().registerReceiver(progressReceiver, new IntentFilter("myBroadcastFastSlow"));
            }
            serviceButton.setImageResource(R.drawable.ic_cancel);
            selectVideoLayout.setVisibility(View.GONE);
            processLayout.setVisibility(View.VISIBLE);
            // Attached again because the finished-encode branch of progressReceiver replaces this
            // listener with one that opens SavedVideos.
            serviceLayout.setOnClickListener(serviceListener);
        } else {
            serviceButton.setImageResource(R.drawable.ic_cancel);
            selectVideoLayout.setVisibility(View.VISIBLE);
            processLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads "progress", "time" and "pathVideo" from each broadcast. A "time" of "Failed" resets
     * the UI to video selection. A result counts as finished only when the text equals
     * process_complete and progress is 100; the button then turns into a view icon whose click
     * opens SavedVideos. For example, progress 100 with time "Failed" takes the failure branch.
     */
    public BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // getInt returns 0 when the extra is missing.
                int progress = bundle.getInt("progress");
                String time = bundle.getString("time");
                // Overwritten on each broadcast, and it becomes null if the extra is absent.
                outputPath = bundle.getString("pathVideo");
                progressBar.setProgress(progress);
                if (time != null && time.equals("Failed")) {
                    NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(notificationId);
                    serviceButton.setImageResource(R.drawable.ic_cancel);
                    selectVideoLayout.setVisibility(View.VISIBLE);
                    processLayout.setVisibility(View.GONE);
                } else {
                    // Any status other than failure is shown as the progress text as it arrives.
                    progressText.setText(time);
                    if (time != null && time.equals(getResources().getString(R.string.process_complete)) && progress == 100) {
                        serviceButton.setImageResource(R.drawable.ic_view);
                        progressText.setText(getResources().getString(R.string.process_complete));
                        serviceLayout.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                Intent viewVideoIntent = new Intent(MainActivity.this, SavedVideos.class);
                                viewVideoIntent.putExtra("way", "notification");
                                startActivity(viewVideoIntent);
                            }
                        });
                    }
                }
            }
        }
    };
}
