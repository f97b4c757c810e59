/*
 * Shows a finished video with playback, a mute control, a three-level rating panel, feedback and
 * store links, a share action, and banner and interstitial ads. onCreate sets up the window and
 * preferences. initViews then reads the "uri", "WhichActivity" and "isMuted" extras, sizes the
 * player from the video's metadata and wires the click targets to onClick. onClick drives the
 * rating selectors and sends feedback through an email or store intent, whose return with request
 * code 2299 hides the feedback panel. It also shares the file through a FileProvider on a
 * background thread. The "feedBack" flag in the private preferences picks the feedback panel or
 * the more-apps area, and "isAdsDisabled" in the default preferences gates the ads.
 */
package com.torrolin.videospeedchanger.video;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.promo.apps.AppPromoDialog;
import app.media.VideoPlayer;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.inhouse.adslibrary.MoreAppAd;
import com.torrolin.videospeedchanger.ImageUtils;
import com.torrolin.videospeedchanger.JniUtils;
import com.torrolin.videospeedchanger.MainActivity;
import com.torrolin.videospeedchanger.R;

import java.io.File;
import java.util.List;

/**
 * Registers itself as the click listener for the buttons and layouts found in initViews, so those
 * taps funnel through onClick.
 */
public class ShareActivity extends Activity implements View.OnClickListener {

    /**
     * Editor for the same "MY_PREFS_NAME" file that appPrefs reads; onClick writes the "feedBack"
     * flag through it.
     */
    public SharedPreferences.Editor prefsEditor;
    /**
     * Default preferences; only the "isAdsDisabled" flag is read from them, in onCreate, onResume
     * and the share flow.
     */
    public SharedPreferences defaultPrefs;
    public SharedPreferences appPrefs;
    public Uri videoUri = null;
    /**
     * Indexed bad, good, excellent, the same order as ratingImages and ratingTexts, so index 0 is
     * the bad option in all three arrays.
     */
    public RelativeLayout useLayouts[] = new RelativeLayout[3];
    public View[] ratingImages = new View[3];
    public TextView ratingTexts[] = new TextView[3];

    public Typeface typeface;
    public VideoPlayer playerHelper = null;
    public PlayerView player;
    public LinearLayout feedbackLayout;
    public InterstitialAd interstitialAd;
    public AdView adView;
    public MoreAppAd moreApp;
    public String sourceActivity;
    public String path;
    public LinearLayout instructLayout;
    public Button muteButton;
    public boolean muted = false;
    /**
     * Notification cancelled in initViews when the activity was opened with WhichActivity set to
     * "work".
     */
    public int notificationId = 140;
    /**
     * The mute and unmute listeners hand the button to each other: each click flips muted, the
     * player volume and the icon, then installs the opposite listener so the next click undoes it.
     */
    public View.OnClickListener muteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            muted = true;
            playerHelper.setVolume(0f);
            muteButton.setBackgroundResource(R.drawable.mute);
            muteButton.setOnClickListener(unmuteListener);
        }
    };
    public View.OnClickListener unmuteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            muted = false;
            playerHelper.setVolume(1f);
            muteButton.setBackgroundResource(R.drawable.unmute);
            muteButton.setOnClickListener(muteListener);
        }
    };

    /**
     * Must run after setContentView and after appPrefs is assigned, because it looks up views and
     * reads the "feedBack" flag.
     */
    public void initViews() {
        typeface = Typeface.createFromAsset(getResources().getAssets(),
                "Roboto-Regular_0.ttf");
        player = (PlayerView) findViewById(R.id.player_view);
        adView = findViewById(R.id.adView);

        // path and videoUri both come from the "uri" extra: the raw string feeds the metadata
        // retriever and the player, and the parsed Uri feeds the share flow.
        path = getIntent().getStringExtra("uri");

        muteButton = (Button) findViewById(R.id.mute);

        videoUri = Uri.parse(getIntent().getStringExtra("uri"));
        sourceActivity = getIntent().getStringExtra("WhichActivity");
        // Defaults to unmuted when the caller passes no "isMuted" extra.
        muted = getIntent().getBooleanExtra("isMuted", false);
        if (sourceActivity.equals("work")) {
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(path);
            // A missing width or height makes parseInt throw, which the catch below turns into an
            // early return.
            int originalVideoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int originalVideoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            final DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            // The player box is the full screen width by half of the height left after 40 dp. For
            // example, 1920 px tall at 3x density gives (1920 - 120) / 2 = 900 px.
            int screenHeight = metrics.heightPixels - ImageUtils.dpToPx(this, 40);
            screenHeight = screenHeight / 2;
            int[] dimensions = JniUtils.getResizeDimens(this, originalVideoWidth, originalVideoHeight, screenWidth, screenHeight);
            int newWidth = dimensions[0];
            int newHeight = dimensions[1];
            player.setMinimumWidth(newWidth);
            player.setMinimumHeight(newHeight);
            // A fresh helper is created and started at position 0; an existing one is left
            // untouched.
            if (playerHelper == null) {
                playerHelper = new VideoPlayer(this);
                playerHelper.initPlayer(this, player, path);
                playerHelper.seekTo(0);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            return;
        } finally {
            try {
                if (retriever != null) retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Brings the icon and listener in line with the incoming muted state, so the first tap
        // toggles from there.
        if (muted) {
            playerHelper.setVolume(0f);
            muteButton.setBackgroundResource(R.drawable.mute);
            muteButton.setOnClickListener(unmuteListener);
        } else {
            playerHelper.setVolume(1f);
            muteButton.setBackgroundResource(R.drawable.unmute);
            muteButton.setOnClickListener(muteListener);
        }


        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_home).setOnClickListener(this);
        findViewById(R.id.lay_share).setOnClickListener(this);
        findViewById(R.id.lay_more).setOnClickListener(this);


        ((RelativeLayout) findViewById(R.id.lay_good)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_bad)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_excellent)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_good_Hide)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_bad_Hide)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.lay_excellent_Hide)).setOnClickListener(this);

        ratingImages[0] = findViewById(R.id.img_b);
        ratingImages[1] = findViewById(R.id.img_g);
        ratingImages[2] = findViewById(R.id.img_e);

        ratingTexts[0] = (TextView) findViewById(R.id.txt_b);
        ratingTexts[1] = (TextView) findViewById(R.id.txt_g);
        ratingTexts[2] = (TextView) findViewById(R.id.txt_e);

        useLayouts[0] = (RelativeLayout) findViewById(R.id.lay_UseBad);
        useLayouts[1] = (RelativeLayout) findViewById(R.id.lay_UseGood);
        useLayouts[2] = (RelativeLayout) findViewById(R.id.lay_UseExcellent);

        useLayouts[0].setOnClickListener(this);
        useLayouts[1].setOnClickListener(this);
        useLayouts[2].setOnClickListener(this);

        feedbackLayout = (LinearLayout) findViewById(R.id.lay_helpFeedback);
        instructLayout = (LinearLayout) findViewById(R.id.lay_instructions);
        moreApp = (MoreAppAd) findViewById(R.id.moreAppAd);
        // Chooses between two MoreAppAd setup calls depending on whether AppPromoDialog already
        // holds banner data.
        if (AppPromoDialog.bannerData != null) {
            moreApp.c(getResources().getString(R.string.dev_name));
        } else {
            moreApp.a(getPackageName(),
                    getResources().getString(R.string.dev_name));
        }
        MoreAppAd.k.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        MoreAppAd.k.setTextColor(getResources().getColor(R.color.text_color_secondary));
        MoreAppAd.k.setTypeface(typeface);
        MoreAppAd.settextcolor(ContextCompat.getColor(this, R.color.color_black));

        MoreAppAd.m = typeface;

        MoreAppAd.o = 0;

        findViewById(R.id.lay_TabBad).setOnClickListener(this);
        findViewById(R.id.lay_TabGood).setOnClickListener(this);
        findViewById(R.id.lay_TabExcelent).setOnClickListener(this);


        // Once feedback has been given, the rating panel is hidden and the more-apps area shown;
        // otherwise it is the other way round.
        if (appPrefs.getBoolean("feedBack", false)) {
            feedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.moreAppAdrel).setVisibility(View.VISIBLE);
        } else {
            feedbackLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.moreAppAdrel).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature and fullscreen flags are set before setContentView, which
        // requestWindowFeature requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_share);
        // Preferences are assigned before initViews, which reads appPrefs.
        prefsEditor = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE).edit();
        appPrefs = getSharedPreferences("MY_PREFS_NAME", MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        initViews();

        MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_ad_id));

        // With ads enabled, the banner is requested and hidden when offline. The interstitial is
        // preloaded so it can be shown when the share dialog closes.
        if (!defaultPrefs.getBoolean("isAdsDisabled", false)) {
            AdRequest adRequest1 = new AdRequest.Builder().build();
            adView.loadAd(adRequest1);
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if (!isConnected)
                adView.setVisibility(View.GONE);
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses without releasing, so onResume can continue from the same position; release
        // happens only in onDestroy.
        if (playerHelper != null && playerHelper.player != null) {
            playerHelper.player.setPlayWhenReady(false);
        }
    }

    /**
     * Shows the use layout with the given id and hides the others
     */
    public void selectUseLayout(int id) {
        // Compares view ids; an id matching none of the three hides them all.
        for (int i = 0; i < useLayouts.length; i++) {
            if (useLayouts[i].getId() == id)
                useLayouts[i].setVisibility(View.VISIBLE);
            else
                useLayouts[i].setVisibility(View.GONE);
        }
    }

    public final void sendFeedbackEmail() {
        Intent emailIntent;

        // Builds a mailto URL with an empty cc and a URI-encoded subject and body, so spaces and
        // symbols in the strings survive as query values.
        String url = "mailto:"
                + getResources().getString(R.string.developer_mail) + "?cc=&"
                + "subject=" + Uri.encode(getResources().getString(R.string.app_name) + " V3 1.1")
                + "&" + "body" + "="
                + Uri.encode(getResources().getString(R.string.email_msg));

        // ACTION_SENDTO with a mailto Uri limits the choice to email handlers.
        emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse(url));
        try {
            // Request code 2299 makes onActivityResult hide the feedback panel on return. If no
            // handler exists, a toast appears and the panel stays.
            startActivityForResult(emailIntent, 2299);
        } catch (android.content.ActivityNotFoundException ex) {
            Toast
                    .makeText(
                            this,
                            getResources().getString(R.string.email_error),
                            Toast.LENGTH_SHORT).show();
        }
    }

    public void highlightRatingText(int id) {
        // Green for the matching text and black for the rest; an unknown id leaves all three
        // black.
        for (int i = 0; i < ratingTexts.length; i++) {
            if (ratingTexts[i].getId() == id)
                ratingTexts[i].setTextColor(ContextCompat.getColor(this, R.color.green));
            else
                ratingTexts[i].setTextColor(ContextCompat.getColor(this, R.color.color_black));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code counts, including a cancel, so returning from the email app or the store
        // page hides the panel.
        if (requestCode == 2299) {
            feedbackLayout.setVisibility(View.GONE);
            findViewById(R.id.moreAppAdrel).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // There is no break here: after starting MainActivity in a cleared task, this case
            // falls through to finish() and closes this screen too.
            case R.id.btn_home:
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            case R.id.btn_back:
                finish();
                break;
            // Each rating tap, from either the visible or the _Hide layout, hides the instructions
            // and swaps in the _2 image for the chosen option and the plain image for the others.
            // It then highlights the option's text and shows its matching use layout.
            case R.id.lay_good_Hide:
            case R.id.lay_good:
                instructLayout.setVisibility(View.GONE);
                ratingImages[0].setBackgroundResource(R.drawable.bad);
                ratingImages[1].setBackgroundResource(R.drawable.good_2);
                ratingImages[2].setBackgroundResource(R.drawable.excellent);
                highlightRatingText(R.id.txt_g);
                selectUseLayout(R.id.lay_UseGood);
                break;
            case R.id.lay_bad_Hide:
            case R.id.lay_bad:
                instructLayout.setVisibility(View.GONE);
                ratingImages[0].setBackgroundResource(R.drawable.bad_2);
                ratingImages[1].setBackgroundResource(R.drawable.good);
                ratingImages[2].setBackgroundResource(R.drawable.excellent);
                highlightRatingText(R.id.txt_b);
                selectUseLayout(R.id.lay_UseBad);
                break;
            case R.id.lay_excellent_Hide:
            case R.id.lay_excellent:
                instructLayout.setVisibility(View.GONE);
                ratingImages[0].setBackgroundResource(R.drawable.bad);
                ratingImages[1].setBackgroundResource(R.drawable.good);
                ratingImages[2].setBackgroundResource(R.drawable.excellent_2);
                highlightRatingText(R.id.txt_e);
                selectUseLayout(R.id.lay_UseExcellent);
                break;

            case R.id.lay_more:
                // Opens the developer's store listing by name through ACTION_VIEW.
                String openUrl = "https://play.google.com/store/apps/developer?id="
                        + getResources().getString(R.string.dev_name);

                Intent moreAppsIntent = new Intent(Intent.ACTION_VIEW);
                moreAppsIntent.setData(Uri.parse(openUrl));
                startActivity(moreAppsIntent);
                break;
            case R.id.lay_TabBad:
            case R.id.lay_TabGood:
                // commit() writes synchronously, so the flag is stored before the email app takes
                // over and the panel stays hidden on later launches.
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();
                sendFeedbackEmail();
                break;

            case R.id.lay_TabExcelent:
                prefsEditor.putBoolean("feedBack", true);
                prefsEditor.commit();
                // Opens this app's store page with request code 2299, so coming back hides the
                // feedback panel just as the email path does.
                String key = "https://play.google.com/store/apps/details?id=" + getPackageName();

                    Intent launch = new Intent(Intent.ACTION_VIEW);
                    launch.setData(Uri.parse(key));
                    startActivityForResult(launch, 2299);

                break;
            case R.id.lay_share:
                // A non-cancelable progress dialog covers the share setup; its dismissal at the
                // end of the thread triggers the ad listener below.
                final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.plzwait), true);
                progressDialog.setCancelable(false);
                Thread thread = new Thread(new Runnable() {


                    @Override
                    public void run() {
                        try {
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            // The file is built from the path part of the "uri" extra;
                            // FileProvider below needs a real file within its configured paths.
                            File file = new File(videoUri.getPath());

                            shareIntent.setType("video/*");
                            // The promotional subject and the text with a store link are added
                            // only when ads are enabled.
                            if (!defaultPrefs.getBoolean("isAdsDisabled", false)) {
                                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                                String shareBody = getResources().getString(R.string.sharetext) + " " + getResources().getString(R.string.app_name)
                                        + ". " + getResources().getString(R.string.sharetext1) + "\n\n";
                                shareBody += "https://play.google.com/store/apps/details?id=" + getPackageName();
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                            }
                            // The authority is the package name plus ".provider", which must match
                            // the provider declared for this app.
                            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", file);

                            // Read and write access is granted to every activity that can handle
                            // the share, since the chooser target is not known in advance.
                            List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

                            for (ResolveInfo resolveInfo : resInfoList) {
                                String packageName = resolveInfo.activityInfo.packageName;
                                grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            startActivity(Intent.createChooser(shareIntent,
                                    getString(R.string.Sharevia).toString()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Reached after both success and a caught exception, so the dialog closes
                        // and the ad listener fires in either case.
                        progressDialog.dismiss();
                    }
                });
                thread.start();
                progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Shows the preloaded interstitial if it is ready. Otherwise it shows
                        // AppPromoDialog's banner when one is available, or else a new promo
                        // dialog.
                        if (!defaultPrefs.getBoolean("isAdsDisabled", false)) {
                            if (interstitialAd.isLoaded())
                                interstitialAd.show();
                            else {
                                boolean isbanner = AppPromoDialog.isBannerAvailable();
                                if (isbanner)
                                    AppPromoDialog.showBanner(ShareActivity.this,
                                            getPackageName(),
                                            getResources().getString(
                                                    R.string.dev_name));
                                else
                                    new AppPromoDialog(
                                            ShareActivity.this,
                                            getPackageName(),
                                            getResources().getString(
                                                    R.string.dev_name)).show();
                            }
                        }

                    }
                });
                break;

            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the helper's player and drops both references; errors are logged so destruction
        // finishes.
        try {
            if (player != null) {
                player = null;
            }
            if (playerHelper != null) {
                playerHelper.release();
                playerHelper = null;
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (defaultPrefs.getBoolean("isAdsDisabled", false)) {
            adView.setVisibility(View.GONE);
        }
        // A new helper is made only when none exists; with no path it stays uninitialized.
        if (playerHelper == null) {
            playerHelper = new VideoPlayer(this);
            if (path != null) {
                playerHelper.initPlayer(this, player, path);
                playerHelper.seekTo(0);
            }
        }
        // Only re-applies mute; an unmuted player keeps whatever volume it already has.
        if (muted) {
            playerHelper.setVolume(0f);
        }
    }
}
