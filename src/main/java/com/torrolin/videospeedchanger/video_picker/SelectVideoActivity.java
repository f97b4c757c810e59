/*
 * Hosts a video picker and the screens around it. onCreate binds the views and builds a
 * PickerSession holding weak references to this activity, a FileCache and a permission launcher.
 * It then configures a PickerBuilder with three PickerStyle objects, builds and initialises the
 * presenter, and adds its layout to galleryGridContainer. onActivityResult handles results for
 * request code 1020. A Google Photos URI is resolved through FileUtils.resolvePath and goes either
 * to onVideoPicked or to a confirm dialog; other URIs get a message dialog. The banner ad is
 * created or torn down by updateBannerAd and is paused and resumed with the activity, while a
 * billing listener is registered only between onStart and onStop.
 */
package com.torrolin.videospeedchanger.video_picker;

import storage.FileCache;

import listener.AppStateListener;
import listener.BackPressCallback;

import picker.BackClickListener;
import picker.CameraClickListener;
import picker.ChoiceClickListener;
import picker.DialogCloseListener;
import picker.DialogConfirmClickListener;
import picker.GalleryClickListener;
import picker.PickerView;
import picker.MessageOkClickListener;
import picker.PickerSession;

import ads.BannerAdHolder;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import geometry.AspectRatio;

import com.torrolin.videospeedchanger.R;
import com.torrolin.videospeedchanger.VideoSpeedChangerApplication;
import com.torrolin.videospeedchanger.service.VideoEncodeService;

import gallery.PickerBuilder;
import gallery.PickerLayout;
import gallery.PickerPresenter;

import result.PermissionCallback;

import style.PickerStyle;

import insets.EdgeToEdgeHelper;

import util.FileUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Objects;

public class SelectVideoActivity extends AppCompatActivity implements PickerView {

    /**
     * This value is passed to the builder as requestType. Inside onActivityResult, the parameter
     * of the same name hides this field.
     */
    public final int requestCode = 1;
    public PickerSession helper;
    public ImageView mainIcon, firstIcon, secondIcon, thirdIcon;
    public LinearLayout sourceButtons, permissionPanel;
    public TextView statusText, galleryText, cameraText;
    public ImageButton nextButton, skipButton, backButton;
    public RelativeLayout adContainer;
    public int selectedCount = 0;
    /**
     * Equals the first case that showState handles.
     */
    public final static int DEFAULT_STATE = 0;
    public Typeface typeface;
    public View placeholderView;
    /**
     * app stays null when the application is not a VideoSpeedChangerApplication, and every later
     * use of app checks for that. adHolder is null until a banner is loaded and is set back to
     * null when the banner is torn down.
     */
    public VideoSpeedChangerApplication app = null;
    public BannerAdHolder adHolder = null;
    /**
     * The listener sits in app.listeners only from onStart to onStop, so it gets billing
     * notifications only while the activity is visible.
     */
    public final AppStateListener stateListener = new AppStateListener(this, 2);

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // These window requests must come before setContentView below.
        if (Build.VERSION.SDK_INT <= 34) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_24_select_video);

        placeholderView = findViewById(R.id.layoutPlaceholder);
        permissionPanel = findViewById(R.id.permissionContainer);
        mainIcon = findViewById(R.id.imgLogo);
        nextButton = findViewById(R.id.imageViewNext);
        skipButton = findViewById(R.id.imageViewSkip);
        firstIcon = findViewById(R.id.imgCheck1);
        secondIcon = findViewById(R.id.imgCheck2);
        thirdIcon = findViewById(R.id.imgCheck3);
        sourceButtons = findViewById(R.id.lytChoiceButtons);
        statusText = findViewById(R.id.textViewInstruction);
        adContainer = findViewById(R.id.adsLayout);
        galleryText = findViewById(R.id.btnGallery);
        cameraText = findViewById(R.id.btnCamera);
        backButton = findViewById(R.id.btnBackHelp);

        // Each listener gets this activity.
        galleryText.setOnClickListener(new GalleryClickListener(this));
        cameraText.setOnClickListener(new CameraClickListener(this));
        sourceButtons.setOnClickListener(new ChoiceClickListener(this));
        backButton.setOnClickListener(new BackClickListener(this));

        EdgeToEdgeHelper.enable(this);
        EdgeToEdgeHelper.fitView(this, R.id.main);

        // Handle back press
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 3));

        // Get application instance
        if (getApplication() instanceof VideoSpeedChangerApplication) {
            app = (VideoSpeedChangerApplication) getApplication();
        }

        if (app != null) {
            // Sets up the banner early. updateBannerAd does nothing while the activity is
            // finishing or destroyed.
            updateBannerAd(app.isBillingReady());
        }

        // Set font for UI
        typeface = Typeface.createFromAsset(getResources().getAssets(), "Roboto-Regular_0.ttf");

        // Initialize helper
        PickerSession pickerHelper = new PickerSession();
        pickerHelper.contextReference = null;
        pickerHelper.activityRef = null;
        pickerHelper.startTime = 0L;
        // The same activity is stored as the session's context, view and activity. Weak references
        // do not keep it alive once destroyed.
        WeakReference contextRef = new WeakReference<>(this);
        pickerHelper.contextReference = contextRef;
        // elapsedRealtime is a monotonic clock, so this start time is not affected by changes to
        // the wall clock.
        pickerHelper.startTime = SystemClock.elapsedRealtime();
        pickerHelper.fileCache = new FileCache();
        pickerHelper.viewReference = new WeakReference<>(this);
        pickerHelper.activityRef = new WeakReference<>(this);
        // registerForActivityResult must run before the activity is started, which is why it
        // happens in onCreate.
        pickerHelper.permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                new PermissionCallback(pickerHelper, 4));

        // contextRef was just created from this, so the picker is built here. If this branch were
        // skipped, helper would keep a null picker, and onResume checks for that.
        if (contextRef.get() != null) {

            // Passed to the builder as fileExtensions.
            String[] extensions = {"mp4", "m4v", "mov", "MOV", "quicktime", "flv", "3gp", "3gpp", "mkv", "x-matroska"};
            int primaryColor = ContextCompat.getColor((Context) contextRef.get(), 2131099689);
            int accentColor = ContextCompat.getColor((Context) contextRef.get(), 2131099717);
            int surfaceColor = ContextCompat.getColor((Context) contextRef.get(), 2131100498);
            int textColor = ContextCompat.getColor((Context) contextRef.get(), 2131099717);
            Bitmap icon = BitmapFactory.decodeResource(((Context) contextRef.get()).getResources(), 2131231051);

            // style of the tabs
            PickerStyle tabStyle = new PickerStyle((Context) contextRef.get());
            // This style and the two below are attached to the builder as tabStyle, albumStyle and
            // listStyle.
            tabStyle.layoutType = 0;
            tabStyle.textColor = textColor;
            tabStyle.selectedTextColor = textColor;
            tabStyle.backgroundColor = surfaceColor;
            tabStyle.selectedBackgroundColor = surfaceColor;
            tabStyle.textSize = 14;
            tabStyle.fontName = "Roboto-Regular_0.ttf";
            tabStyle.gravity = 17;
            tabStyle.borderColor = textColor;
            tabStyle.selectedBorderColor = textColor;
            tabStyle.borderWidth = 2;
            tabStyle.cornerRadius = 2;
            tabStyle.padding = 2;
            ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
            tabStyle.scaleType = scaleType;
            tabStyle.placeholderImage = "load_image";
            tabStyle.placeholderWidth = 50;
            tabStyle.placeholderHeight = 50;
            tabStyle.errorImage = "img_error";

            // style of the album items
            PickerStyle albumStyle = new PickerStyle((Context) contextRef.get());
            albumStyle.textColor = textColor;
            albumStyle.selectedTextColor = textColor;
            albumStyle.backgroundColor = surfaceColor;
            albumStyle.selectedBackgroundColor = surfaceColor;
            albumStyle.textSize = 12;
            albumStyle.fontName = "Roboto-Regular_0.ttf";
            albumStyle.gravity = 17;
            albumStyle.borderColor = textColor;
            albumStyle.selectedBorderColor = textColor;
            albumStyle.borderWidth = 2;
            albumStyle.cornerRadius = 2;
            albumStyle.padding = 2;
            albumStyle.placeholderImage = "load_image";
            albumStyle.placeholderWidth = 50;
            albumStyle.placeholderHeight = 50;
            albumStyle.errorImage = "img_error";
            albumStyle.scaleType = scaleType;
            albumStyle.showText = false;
            albumStyle.iconWidth = 30;
            albumStyle.iconHeight = 30;
            albumStyle.iconMargin = 5;
            albumStyle.iconBitmap = icon;
            albumStyle.overlayWidth = 13;
            albumStyle.overlayHeight = 13;

            // style of the list items
            PickerStyle listStyle = new PickerStyle((Context) contextRef.get());
            listStyle.backgroundColor = primaryColor;
            listStyle.selectedBackgroundColor = primaryColor;
            listStyle.textColor = textColor;
            listStyle.selectedTextColor = textColor;
            listStyle.fontName = "Roboto-Regular_0.ttf";
            listStyle.gravity = 16;
            listStyle.textSize = 15;
            // The chained assignment sets highlightSelected and keeps the same TRUE in highlight,
            // which is reused later for titleBold.
            Boolean highlight = listStyle.highlightSelected = Boolean.TRUE;
            listStyle.checkColor = textColor;
            listStyle.uncheckColor = textColor;
            listStyle.dividerColor = textColor;
            listStyle.showCheckMark = true;
            listStyle.checkImage = "check";
            listStyle.uncheckImage = "uncheck";
            listStyle.checkWidth = 20;
            listStyle.checkHeight = 20;
            listStyle.checkMargin = 5;
            listStyle.checkPadding = 15;

            // The builder receives the session, and the built presenter is stored back on it.
            PickerBuilder builder = new PickerBuilder((Context) contextRef.get(), pickerHelper);
            builder.pickerMode = 2;
            builder.toolbarColor = primaryColor;
            // The chained assignments here and below give the width and height the same value.
            builder.toolbarIconHeight = builder.toolbarIconWidth = 30;
            builder.toolbarIconMargin = 5;
            builder.toolbarIcon = icon;
            builder.toolbarIconInnerHeight = builder.toolbarIconInnerWidth = 13;
            builder.statusBarColor = accentColor;
            builder.backIconName = "ic_back";
            builder.backIconHeight = builder.backIconWidth = 20;
            builder.backIconMargin = 5;
            builder.titleFont = "Roboto-Medium_0.ttf";
            builder.titleSize = 20;
            builder.titleBold = highlight;
            builder.fontName = "Roboto-Regular_0.ttf";
            builder.toolbarColor = primaryColor;
            builder.statusBarColor = accentColor;
            // All four tab colours start at -1. tabSelectedTextColor and tabBackgroundColor are
            // then assigned textColor, and the later assignment wins, as it does for
            // emptyTextColor, which ends as accentColor.
            Integer noColor = -1;
            builder.tabTextColor = noColor;
            builder.tabSelectedTextColor = noColor;
            builder.tabBackgroundColor = noColor;
            builder.tabSelectedBackgroundColor = noColor;
            builder.tabBorderColor = textColor;
            builder.tabSelectedTextColor = textColor;
            builder.tabBackgroundColor = textColor;
            builder.titleGravity = 17;
            builder.selectionMode = 2;
            builder.fileExtensions = extensions;
            builder.maxSelection = -1;
            builder.backgroundColor = primaryColor;
            builder.showTabs = true;
            builder.tabIndicatorColor = -1;
            builder.tabBorderDrawable = "segmented_tab_border";
            builder.showDivider = false;
            // onActivityResult looks for this code, 1020, not the requestType of 1 set below.
            builder.requestCode = 1020;
            builder.emptyTextColor = textColor;
            builder.tabStyle = tabStyle;
            builder.albumStyle = albumStyle;
            builder.listStyle = listStyle;
            builder.emptyTextColor = accentColor;
            builder.gridType = 1;
            builder.showFolders = true;
            builder.requestType = requestCode;
            // Both orientations use a 1:1 ratio, with 2 columns in portrait, 3 in landscape and 3
            // for folders.
            AspectRatio portraitRatio = new AspectRatio(1.0F, 1.0F);
            builder.portraitColumns = 2;
            builder.portraitRatio = portraitRatio;
            AspectRatio landscapeRatio = new AspectRatio(1.0F, 1.0F);
            builder.landscapeColumns = 3;
            builder.landscapeRatio = landscapeRatio;
            builder.folderColumns = 3;
            // The same FALSE turns off both file size and file name.
            Boolean disabled = Boolean.FALSE;
            builder.showFileSize = disabled;
            builder.sortOrder = 1;
            builder.showFileName = disabled;
            builder.placeholderImage = "load_image";
            builder.placeholderHeight = builder.placeholderWidth = 30;
            builder.errorImage = "img_error";
            builder.scaleType = scaleType;
            builder.sortOrder = 1;
            builder.showFileName = disabled;

            PickerPresenter picker = builder.build();
            // The presenter is stored before init so that helper.picker exists for onResume's
            // refresh. Its layout is read only after init.
            pickerHelper.picker = picker;
            picker.init();
            PickerLayout pickerLayout = picker.layout;
            // viewReference points to this activity, so this adds the picker layout to
            // galleryGridContainer.
            if (pickerHelper.viewReference.get() != null) {
                ((PickerView) pickerHelper.viewReference.get()).setDisplayMediaPickerView(pickerLayout);
            }
            ((ImageView) picker.layout.findViewById(2131362460)).setVisibility(View.GONE);
        }
        // helper is assigned even when the picker branch was skipped.
        helper = pickerHelper;
    }

    @Override
    public final void onResume() {

        super.onResume();

        // Premium status is checked again on every resume, so the ad area follows changes made
        // while the activity was away.
        if (FileUtils.isPremium(this, 5)) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
        }

        // Re-evaluates the banner. A second call with true does nothing once a holder exists.
        if (app != null) {
            updateBannerAd(app.isBillingReady());
        }

        // Matches the pause in onPause.
        if (adHolder != null && adHolder.bannerView != null) {
            adHolder.bannerView.resume();
        }

        if (helper != null) {

            // show a message while an encode is still running
            if (helper.activityRef.get() != null) {
                // Scans running services for VideoEncodeService by class name. From Android 8
                // getRunningServices returns only the caller's own services, which still covers
                // this app's service.
                ActivityManager manager = (ActivityManager) ((Activity) helper.activityRef.get())
                        .getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (VideoEncodeService.class.getName().equals(service.service.getClassName())) {
                        if (helper.viewReference.get() != null && helper.contextReference.get() != null) {
                            Context context = (Context) helper.contextReference.get();
                            ((SelectVideoActivity) helper.viewReference.get()).showMessageDialog(
                                    context.getResources().getString(R.string.message_encode_is_in_progress), true);
                        }
                        // Stops at the first match, so at most one dialog appears per resume. The
                        // dialog is shown with actionFinish set to true.
                        break;
                    }
                }
            }

            // The picker is refreshed on every resume when one was built.
            if (helper.picker != null) {
                helper.picker.refresh();
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        PickerSession pickerHelper = helper;
        // Handles only successful results with data for 1020, the builder's requestCode. Here
        // requestCode is the parameter, not the field.
        if (pickerHelper != null && resultCode == RESULT_OK && requestCode == 1020 && data != null) {
            Reference contextRef = pickerHelper.contextReference;
            if (contextRef.get() != null) {
                Uri uri = data.getData();
                Objects.toString(uri);
                ((Context) contextRef.get()).getApplicationContext().grantUriPermission("com.torrolin.videospeedchanger", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                // A null URI fails this test and takes the else branch below.
                if (uri != null && "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority())) {
                    Context context = (Context) contextRef.get();
                    // A non-null path from resolvePath with the session cache sends the URI
                    // straight to onVideoPicked.
                    if (FileUtils.resolvePath(context, uri, pickerHelper.fileCache) != null) {
                        pickerHelper.onVideoPicked(uri);
                        return;
                    }

                    // If viewReference was cleared, nothing is shown and the result is dropped.
                    if (pickerHelper.viewReference.get() != null) {
                        // The dialog text joins two string resources.
                        String message = ((Context) contextRef.get()).getResources().getString(2131886289)
                                + ((Context) contextRef.get()).getResources().getString(2131886202);
                        SelectVideoActivity activity = (SelectVideoActivity) pickerHelper.viewReference.get();

                        // The confirm dialog cannot be cancelled by back or an outside touch.
                        // Cancel gets only the dialog; confirm also gets the activity and the URI.
                        final Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
                        dialog.setContentView(2131558580);
                        dialog.setCancelable(false);

                        TextView dialogMessageTextView = dialog.findViewById(R.id.textViewMessage);
                        dialogMessageTextView.setText(message);

                        Button buttonCancel = dialog.findViewById(2131361935);
                        Button buttonConfirm = dialog.findViewById(2131361938);
                        buttonCancel.setOnClickListener(new DialogCloseListener(dialog));
                        buttonConfirm.setOnClickListener(new DialogConfirmClickListener(activity, dialog, uri));

                        if (dialog.getWindow() != null) {
                            // A ColorDrawable of 0 is fully transparent, so only the layout's own
                            // background shows.
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            dialog.getWindow().getAttributes().windowAnimations = 2131951910;
                        }
                        dialog.show();
                        return;
                    }
                } else if (pickerHelper.viewReference.get() != null) {
                    // URIs from any other authority get an information dialog with actionFinish
                    // set to false.
                    PickerView pickerView = (PickerView) pickerHelper.viewReference.get();
                    String message = ((Context) contextRef.get()).getResources().getString(2131886603);
                    ((SelectVideoActivity) pickerView).showMessageDialog(message, false);
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Pairs with the resume in onResume.
        if (adHolder != null && adHolder.bannerView != null) {
            adHolder.bannerView.pause();
        }
    }

    @Override
    public final void onStart() {

        super.onStart();

        // Registers the listener and at once pushes the current billing state, so the listener
        // starts in step instead of waiting for the next change.
        if (app != null && stateListener != null) {
            app.listeners.add(stateListener);
            stateListener.onBillingStateChanged(
                    app.isFreeUser(),
                    app.premiumStore != null,
                    app.isBillingReady());
        }
    }

    @Override
    public final void onDestroy() {

        super.onDestroy();

        // The holder is destroyed but the field is not cleared.
        if (adHolder != null) {
            adHolder.destroy();
        }

        // After this, activityRef and viewReference may be null rather than just empty. They are nulled
        // only if they still held the activity.
        if (helper != null) {

            if (helper.activityRef.get() != null) {
                helper.activityRef.clear();
                helper.activityRef = null;
            }

            if (helper.viewReference.get() != null) {
                helper.viewReference.clear();
                helper.viewReference = null;
            }
        }
    }

    @Override
    public final void onStop() {

        // Unregisters before super.onStop, mirroring the registration in onStart.
        if (app != null && stateListener != null) {
            app.listeners.remove(stateListener);
        }

        super.onStop();
    }

    @Override
    public void setDisplayMediaPickerView(View view) {
        // Each call adds another child, and nothing already in the container is removed first.
        FrameLayout frameLayout = findViewById(R.id.galleryGridContainer);
        frameLayout.addView(view);
    }

    // hides the permission panel if it is shown, returns whether it was
    public final boolean hidePermissionPanel() {

        // The placeholder is shown in the panel's place.
        if (permissionPanel.getVisibility() == View.VISIBLE) {
            permissionPanel.setVisibility(View.GONE);
            placeholderView.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    public final void showState(int state) {

        // Each state gives one of the three indicator icons a resource different from the other
        // two, moving from the first icon to the third as the state goes from 0 to 2. Next is
        // hidden in state 0 and skip is hidden in state 2. Any other value changes nothing.
        switch (state) {
            case 0:
                mainIcon.setImageResource(R.drawable.icon_recall_clip);
                firstIcon.setImageResource(2131230889);
                secondIcon.setImageResource(2131230888);
                thirdIcon.setImageResource(2131230888);
                statusText.setText(R.string.re_select_a_clip_from);
                nextButton.setVisibility(View.GONE);
                skipButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                mainIcon.setImageResource(R.drawable.icon_video_player);
                firstIcon.setImageResource(2131230888);
                secondIcon.setImageResource(2131230889);
                thirdIcon.setImageResource(2131230888);
                statusText.setText(R.string.please_select_clip_from);
                nextButton.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                mainIcon.setImageResource(R.drawable.congrats);
                firstIcon.setImageResource(2131230888);
                secondIcon.setImageResource(2131230888);
                thirdIcon.setImageResource(2131230889);
                statusText.setText(R.string.congrats);
                nextButton.setVisibility(View.VISIBLE);
                skipButton.setVisibility(View.GONE);
                break;
        }
    }

    public final void showMessageDialog(String message, boolean actionFinish) {

        final Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.custom_progress_dialog);
        // Back and outside touches do not dismiss the dialog; only the OK listener receives it,
        // along with actionFinish.
        dialog.setCancelable(false);

        TextView dialogTitleTextView = dialog.findViewById(R.id.dialogTitle);
        dialogTitleTextView.setTypeface(typeface);

        TextView dialogMessageTextView = dialog.findViewById(R.id.textViewMessage);
        dialogMessageTextView.setText(message);
        dialogMessageTextView.setTypeface(typeface);

        Button buttonOk = dialog.findViewById(R.id.buttonOk);
        buttonOk.setText(this.getResources().getString(R.string.ok));

        Button buttonCancel = dialog.findViewById(R.id.buttonCancel);
        // Only the OK button is shown.
        buttonCancel.setVisibility(View.GONE);

        buttonOk.setTypeface(typeface);
        // typeface is loaded in onCreate, so until then the fonts here are set from null.
        buttonOk.setOnClickListener(new MessageOkClickListener(this, dialog, actionFinish));
        dialog.show();
    }

    /**
     * Callers in this class pass app.isBillingReady() as the flag. For example, true loads a
     * banner, a second true does nothing, false tears it down, and true again loads a new one.
     */
    public final void updateBannerAd(boolean hasInternet) {

        if (isFinishing() || isDestroyed() || app == null) {
            return;
        }

        // initialize banner-ad
        if (hasInternet && adHolder == null) {

            // The banner channel comes from a stored preference and defaults to 0.
            int channel = app.userPrefs.preferences.getInt("ads_selectvideoactivity_topbanner", 0);
            adHolder = app.premiumStore.loadBanner((ViewGroup) findViewById(2131361871), channel, true);

        } else if (!hasInternet && adHolder != null) {

            // clear and destroy banner-ad
            adHolder.clear();
            // Clearing the field lets a later call with true load a fresh banner.
            adHolder.destroy();
            adHolder = null;
        }
    }

}
