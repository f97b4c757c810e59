/*
 * Hosts a media picker screen whose look and behaviour come from a MediaPickerInfo passed as the
 * intent extra "MediaPickerInfo". onCreate wraps this activity in a PickerSession as both Context
 * and PickerView, held weakly, and checks the read permissions for the running API level. If they
 * are granted, it copies each option that is set into a PickerBuilder, builds and starts a
 * presenter, and adds the presenter's layout under R.id.main; if not, it shows a one-time error
 * dialog. Gallery picks come back through onActivityResult and are returned to the caller as a URI
 * list before the activity finishes. Back presses go to the presenter, and onDestroy unregisters
 * the back callback, dismisses the dialog and clears the session's references.
 */
package com.fennotro.mediapicker.media_activity;

import insets.EdgeToEdgeHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.fennotro.mediapicker.R;

import pickerinfo.MediaPickerInfo;

import picker.ActivityDismissListener;
import picker.DialogCloseListener;
import picker.PickerCallback;
import picker.PickerSession;
import picker.PickerView;

import pickerui.PickerBuilder;
import pickerui.PickerLayout;
import pickerui.PickerPresenter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainPickerActivity extends Activity implements PickerView {
    public static final int ZERO = 0;
    /**
     * Assigned only as the last step of onCreate, so the callbacks that read it check it for null
     * first.
     */
    public PickerSession session;
    /**
     * Read from the intent in onCreate; showErrorDialog also takes its colours from it.
     */
    public MediaPickerInfo mediaPickerInfo;
    /**
     * Assigned only on API 33 and up, and onDestroy unregisters it only when it is non-null.
     */
    public android.window.OnBackInvokedCallback backCallback;
    /**
     * Guards showErrorDialog. Nothing shown here resets it, so each activity instance shows the
     * dialog at most once.
     */
    public boolean dialogShown = false;
    /**
     * Kept so onDestroy can dismiss a dialog that is still showing.
     */
    public Dialog errorDialog;

    /**
     * Runs Activity's own back handling and skips this class's override, which only forwards to
     * the presenter.
     */
    public final void goBack() {
        super.onBackPressed();
    }

    /**
     * Builds a dialog from R.layout.dialog_ui with the given message, coloured from
     * mediaPickerInfo, and shows it only if none has been shown yet. The OK button closes it, and
     * the dismiss listener receives this activity.
     */
    public final void showErrorDialog(String message) {
        if (!this.dialogShown) {
            Dialog dialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog);
            // 1 is Window.FEATURE_NO_TITLE. Features must be requested before setContentView, so
            // this call has to stay above it.
            dialog.requestWindowFeature(1);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.dialog_ui);
            // backgroundColor takes priority over screenBackgroundColor. If neither is set, the
            // layout's own background stays.
            if (this.mediaPickerInfo.backgroundColor != null) {
                ((LinearLayout) dialog.findViewById(R.id.root)).setBackgroundColor(this.mediaPickerInfo.backgroundColor.intValue());
            } else if (this.mediaPickerInfo.screenBackgroundColor != null) {
                ((LinearLayout) dialog.findViewById(R.id.root)).setBackgroundColor(this.mediaPickerInfo.screenBackgroundColor.intValue());
            }
            // A single textColor is applied to both text views here and to the OK button below.
            if (this.mediaPickerInfo.textColor != null) {
                ((TextView) dialog.findViewById(R.id.img1)).setTextColor(this.mediaPickerInfo.textColor.intValue());
                ((TextView) dialog.findViewById(R.id.tv_permission)).setTextColor(this.mediaPickerInfo.textColor.intValue());
            }
            TextView textView = (TextView) dialog.findViewById(R.id.tv_permission);
            Button button = (Button) dialog.findViewById(R.id.bt_ok);
            if (this.mediaPickerInfo.textColor != null) {
                button.setTextColor(this.mediaPickerInfo.textColor.intValue());
            }
            // The text set from message replaces whatever tv_permission held in the layout.
            textView.setText(message);
            button.setOnClickListener(new DialogCloseListener(dialog));
            dialog.show();
            // Stored after show so onDestroy can tell whether the dialog is still on screen.
            this.errorDialog = dialog;
            // The listener is attached after show, but it still fires on every later dismissal,
            // whether from OK, a cancel or the back key.
            dialog.setOnDismissListener(new ActivityDismissListener(this));
            // Set last, so a second call does nothing even when the message differs.
            this.dialogShown = true;
        }
    }

    /**
     * Handles only the gallery result with request code 1020, which onCreate gives the builder.
     * Any other code, a non-OK result or a null intent leaves the activity open and unchanged.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Null if onCreate has not reached its last step.
        PickerSession pickerSession = this.session;
        if (pickerSession != null) {
            Uri data;
            if (requestCode == 1020 && resultCode == Activity.RESULT_OK && intent != null) {
                // Left raw because Bundle.putParcelableArrayList takes an ArrayList of
                // Parcelables, and Uri is Parcelable.
                ArrayList uriList = new ArrayList();
                // URIs carried in ClipData are collected; a single pick may come as the intent's
                // data alone.
                if (intent.getClipData() != null) {
                    // A multi-select pick returns every URI in ClipData. With three items picked,
                    // the loop runs three times and adds three URIs.
                    ClipData clipData = intent.getClipData();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        // Each item is checked again because the context is held weakly. An item
                        // is skipped, not failed, if the reference has been cleared.
                        if (pickerSession.contextReference.get() != null) {
                            // Read access to each URI is granted to this app's own package name
                            // through the application context.
                            data = clipData.getItemAt(i).getUri();
                            ((Context) pickerSession.contextReference.get()).getApplicationContext().grantUriPermission(((Context) pickerSession.contextReference.get()).getPackageName(), data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uriList.add(data);
                        }
                    }
                } else if (intent.getData() != null && pickerSession.contextReference.get() != null) {
                    // The single-URI path is taken only when ClipData is absent. When both are
                    // present, getData is ignored.
                    data = intent.getData();
                    ((Context) pickerSession.contextReference.get()).getApplicationContext().grantUriPermission(((Context) pickerSession.contextReference.get()).getPackageName(), data, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    uriList.add(data);
                }
                // An empty list sets no result and does not finish, so the picker stays on screen.
                if (uriList.size() > 0 && pickerSession.contextReference.get() != null) {
                    Bundle bundle = new Bundle();
                    // The caller reads the URIs under the key "imageUriList". "IsPremium" is
                    // always true here.
                    bundle.putParcelableArrayList("imageUriList", uriList);
                    bundle.putBoolean("IsPremium", true);
                    Intent result = new Intent();
                    result.putExtras(bundle);
                    // contextReference points to this activity, set in onCreate, so this sets the
                    // result and finishes this picker itself.
                    Activity activity = (Activity) pickerSession.contextReference.get();
                    if (activity != null) {
                        activity.setResult(Activity.RESULT_OK, result);
                        activity.finish();
                    }
                }
            }
        }
    }

    /**
     * Does not call super, so a back press alone never finishes the activity; the presenter
     * decides what happens. Nothing happens if the session or presenter is null, for example after
     * a permission failure.
     */
    @Override
    public final void onBackPressed() {
        PickerSession pickerSession = this.session;
        if (pickerSession != null) {
            PickerPresenter pickerPresenter = pickerSession.presenter;
            if (pickerPresenter != null) {
                pickerPresenter.handleBackPressed();
            }
        }
    }

    /**
     * Registers back handling and reads the options before any picker is built. Throws if the
     * MediaPickerInfo extra is missing.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_media_picker);
        // Insets are applied to the root only on API 35 and up.
        if (Build.VERSION.SDK_INT >= 35) {
            EdgeToEdgeHelper.applyInsets(findViewById(R.id.main));
        }
        if (Build.VERSION.SDK_INT >= 33) {
            // On API 33 and up the dispatcher calls this method reference, so back gestures reach
            // the same override as onBackPressed.
            this.backCallback = this::onBackPressed;
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(android.window.OnBackInvokedDispatcher.PRIORITY_DEFAULT, this.backCallback);
        }
        this.mediaPickerInfo = (MediaPickerInfo) getIntent().getParcelableExtra("MediaPickerInfo");
        PickerSession pickerSession = new PickerSession();
        // The check comes after the back callback is registered and the session is created. A
        // missing extra still crashes onCreate before session is stored.
        if (this.mediaPickerInfo == null) {
            throw new RuntimeException("MediaPickerInfo Cannot Be Null");
        }
        // The activity goes in twice, once as Context and once as PickerView. Both references are
        // weak, so the session alone does not keep the activity alive.
        pickerSession.contextReference = new WeakReference(this);
        pickerSession.info = this.mediaPickerInfo;
        pickerSession.pickerType = this.mediaPickerInfo.pickerType;
        pickerSession.viewReference = new WeakReference(this);
        // The reference was set just above to this live activity, so this branch is normally
        // taken.
        if (pickerSession.contextReference.get() != null) {
            PickerBuilder pickerBuilder;
            // API 33 and up needs read access to images or videos. API 30 to 32 needs read only,
            // and below 30 needs read and write. 0 is PackageManager.PERMISSION_GRANTED.
            boolean granted = Build.VERSION.SDK_INT >= 33
                    ? ContextCompat.checkSelfPermission((Context) pickerSession.contextReference.get(), "android.permission.READ_MEDIA_IMAGES") == 0
                    || ContextCompat.checkSelfPermission((Context) pickerSession.contextReference.get(), "android.permission.READ_MEDIA_VIDEO") == 0
                    : (Build.VERSION.SDK_INT >= 30
                    ? ContextCompat.checkSelfPermission((Context) pickerSession.contextReference.get(), "android.permission.READ_EXTERNAL_STORAGE") == 0
                    : ContextCompat.checkSelfPermission((Context) pickerSession.contextReference.get(), "android.permission.READ_EXTERNAL_STORAGE") == 0
                    && ContextCompat.checkSelfPermission((Context) pickerSession.contextReference.get(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0);
            // Without the permission, no builder or presenter is made and only the error dialog is
            // shown.
            if (granted) {
                // The callback wraps the session and is later handed to the builder.
                pickerSession.callback = new PickerCallback(pickerSession);
                Context context = (Context) pickerSession.contextReference.get();
                pickerBuilder = new PickerBuilder(context, pickerSession);
                // Throughout this copy, 0 or null in the info means unset, and the builder keeps
                // its own value for that option.
                if (pickerSession.info.pickerType != 0) {
                    pickerBuilder.pickerType = pickerSession.info.pickerType;
                }
                if (pickerSession.info.selectionType != 0) {
                    pickerBuilder.selectionType = pickerSession.info.selectionType;
                }
                if (pickerSession.info.displayType != 0) {
                    pickerBuilder.displayType = pickerSession.info.displayType;
                }
                if (pickerSession.info.gridColumns != null) {
                    pickerBuilder.gridColumns = pickerSession.info.gridColumns;
                }
                if (pickerSession.info.selectionLimit != null) {
                    pickerBuilder.selectionLimit = pickerSession.info.selectionLimit;
                }
                if (pickerSession.info.multipleSelection != null) {
                    pickerBuilder.multipleSelection = pickerSession.info.multipleSelection;
                }
                // Gallery options are copied only when both galleryEnabled and galleryMultiple are
                // present. galleryIcon is unboxed with intValue, so it must also be non-null here
                // or this throws a NullPointerException.
                if (!(pickerSession.info.galleryEnabled == null || pickerSession.info.galleryMultiple == null)) {
                    pickerBuilder.galleryEnabled = pickerSession.info.galleryEnabled.booleanValue();
                    pickerBuilder.galleryIcon = pickerSession.info.galleryIcon.intValue();
                    pickerBuilder.galleryTitle = pickerSession.info.galleryTitle;
                    pickerBuilder.galleryMultiple = pickerSession.info.galleryMultiple.booleanValue();
                    // Request code answered in onActivityResult
                    pickerBuilder.galleryRequestCode = 1020;
                }
                // All five colours must be present, or none is copied. One tintColor feeds the
                // tint, icon tint and check tint together.
                if (!(pickerSession.info.toolbarColor == null || pickerSession.info.backgroundColor == null || pickerSession.info.tintColor == null || pickerSession.info.selectedColor == null || pickerSession.info.unselectedColor == null)) {
                    pickerBuilder.toolbarColor = pickerSession.info.toolbarColor;
                    pickerBuilder.backgroundColor = pickerSession.info.backgroundColor;
                    pickerBuilder.tintColor = pickerSession.info.tintColor.intValue();
                    pickerBuilder.iconTintColor = pickerSession.info.tintColor.intValue();
                    pickerBuilder.checkTintColor = pickerSession.info.tintColor.intValue();
                    pickerBuilder.selectedColor = pickerSession.info.selectedColor.intValue();
                    pickerBuilder.unselectedColor = pickerSession.info.unselectedColor.intValue();
                }
                if (pickerSession.info.statusBarColor != null) {
                    pickerBuilder.statusBarColor = pickerSession.info.statusBarColor;
                }
                if (pickerSession.info.mimeTypes != null) {
                    pickerBuilder.mimeTypes = pickerSession.info.mimeTypes;
                }
                if (pickerSession.info.showFolders != null) {
                    pickerBuilder.showFolders = pickerSession.info.showFolders;
                }
                // A badge needs both a non-zero badgeType and a non-null badgeEnabled.
                if (!(pickerSession.info.badgeType == 0 || pickerSession.info.badgeEnabled == null)) {
                    pickerBuilder.badgeType = pickerSession.info.badgeType;
                    pickerBuilder.badgeEnabled = pickerSession.info.badgeEnabled;
                }
                if (pickerSession.info.titleColor != null) {
                    pickerBuilder.titleColor = pickerSession.info.titleColor;
                }
                if (pickerSession.info.title != null) {
                    pickerBuilder.title = pickerSession.info.title;
                }
                if (pickerSession.info.showTitle != null) {
                    pickerBuilder.showTitle = pickerSession.info.showTitle;
                }
                if (pickerSession.info.showBackButton != null) {
                    pickerBuilder.showBackButton = pickerSession.info.showBackButton;
                }
                if (pickerSession.info.backIcon != null) {
                    pickerBuilder.backIcon = pickerSession.info.backIcon;
                }
                if (pickerSession.info.countTextColor != null) {
                    pickerBuilder.countTextColor = pickerSession.info.countTextColor;
                }
                // This runs after the colour block above. When both backgroundColor and
                // screenBackgroundColor are given, the builder ends up with screenBackgroundColor.
                if (pickerSession.info.screenBackgroundColor != null) {
                    pickerBuilder.backgroundColor = pickerSession.info.screenBackgroundColor;
                }
                // Gated on doneText and doneButtonStyle only, yet three other values are unboxed.
                // doneTextColor, doneBackgroundColor and doneTextSize must be set whenever the
                // first two are.
                if (!(pickerSession.info.doneText == null || pickerSession.info.doneButtonStyle == null)) {
                    pickerBuilder.doneText = pickerSession.info.doneText;
                    pickerBuilder.doneTextColor = pickerSession.info.doneTextColor.intValue();
                    pickerBuilder.doneBackgroundColor = pickerSession.info.doneBackgroundColor.intValue();
                    pickerBuilder.doneTextSize = pickerSession.info.doneTextSize.intValue();
                }
                if (pickerSession.info.fontName != null) {
                    pickerBuilder.fontName = pickerSession.info.fontName;
                }
                if (pickerSession.info.showCount != null) {
                    // countFormat is copied together with showCount, even when countFormat itself
                    // is null.
                    pickerBuilder.showCount = pickerSession.info.showCount;
                    pickerBuilder.countFormat = pickerSession.info.countFormat;
                }
                if (pickerSession.info.showFileName != null) {
                    pickerBuilder.showFileName = pickerSession.info.showFileName;
                }
                if (pickerSession.info.showDuration != null) {
                    pickerBuilder.showDuration = pickerSession.info.showDuration;
                }
                if (pickerSession.info.itemCornerRadius != null) {
                    pickerBuilder.itemCornerRadius = pickerSession.info.itemCornerRadius;
                }
                if (pickerSession.info.itemSpacing != null) {
                    pickerBuilder.itemSpacing = pickerSession.info.itemSpacing;
                }
                if (pickerSession.info.itemPadding != null) {
                    pickerBuilder.itemPadding = pickerSession.info.itemPadding;
                }
                if (pickerSession.info.selectedIcon != null) {
                    // Each tint is copied alongside its icon and can be null even when the icon is
                    // set. The unselected pair below works the same way.
                    pickerBuilder.selectedIcon = pickerSession.info.selectedIcon;
                    pickerBuilder.selectedIconTint = pickerSession.info.selectedIconTint;
                }
                if (pickerSession.info.unselectedIcon != null) {
                    pickerBuilder.unselectedIcon = pickerSession.info.unselectedIcon;
                    pickerBuilder.unselectedIconTint = pickerSession.info.unselectedIconTint;
                }
                if (pickerSession.info.checkStyle != 0) {
                    pickerBuilder.checkStyle = pickerSession.info.checkStyle;
                    pickerBuilder.checkColor = pickerSession.info.checkColor;
                    pickerBuilder.checkSize = pickerSession.info.checkSize;
                }
                if (pickerSession.info.emptyIcon != null) {
                    pickerBuilder.emptyIcon = pickerSession.info.emptyIcon;
                }
                if (pickerSession.info.emptyTextColor != null) {
                    pickerBuilder.emptyTextColor = pickerSession.info.emptyTextColor;
                }
                if (pickerSession.info.emptyMessage != null) {
                    pickerBuilder.emptyMessage = pickerSession.info.emptyMessage;
                }
                if (pickerSession.info.showEmptyMessage != null) {
                    pickerBuilder.showEmptyMessage = pickerSession.info.showEmptyMessage;
                }
                if (pickerSession.info.folderTextColor != null) {
                    pickerBuilder.folderTextColor = pickerSession.info.folderTextColor;
                }
                if (pickerSession.info.folderCountColor != null) {
                    pickerBuilder.folderCountColor = pickerSession.info.folderCountColor;
                }
                if (pickerSession.info.folderBackgroundColor != null) {
                    pickerBuilder.folderBackgroundColor = pickerSession.info.folderBackgroundColor;
                }
                if (pickerSession.info.folderDividerColor != null) {
                    pickerBuilder.folderDividerColor = pickerSession.info.folderDividerColor;
                }
                if (pickerSession.info.scaleType != null) {
                    pickerBuilder.scaleType = pickerSession.info.scaleType;
                }
                // Only true is passed on. A false value leaves the builder's default.
                if (pickerSession.info.squareItems != null) {
                    if (pickerSession.info.squareItems.booleanValue()) {
                        pickerBuilder.squareItems = Boolean.valueOf(true);
                    }
                }
                // Requires bannerEnabled, bannerTitle and bannerMessage. The banner colours and
                // icon are then unboxed and must be non-null too.
                if (!(pickerSession.info.bannerEnabled == null || pickerSession.info.bannerTitle == null || pickerSession.info.bannerMessage == null)) {
                    pickerBuilder.bannerEnabled = pickerSession.info.bannerEnabled;
                    pickerBuilder.bannerTitle = pickerSession.info.bannerTitle;
                    pickerBuilder.bannerMessage = pickerSession.info.bannerMessage;
                    pickerBuilder.bannerTitleColor = pickerSession.info.bannerTitleColor.intValue();
                    pickerBuilder.bannerMessageColor = pickerSession.info.bannerMessageColor.intValue();
                    pickerBuilder.bannerBackgroundColor = pickerSession.info.bannerBackgroundColor.intValue();
                    pickerBuilder.bannerIcon = pickerSession.info.bannerIcon.intValue();
                }
                if (pickerSession.info.videoIcon != null) {
                    pickerBuilder.videoIcon = pickerSession.info.videoIcon;
                }
                // All six overlay values must be present, or the overlay is skipped.
                if (!(pickerSession.info.overlayWidth == null || pickerSession.info.overlayHeight == null || pickerSession.info.overlayMargin == null || pickerSession.info.overlayDrawableName == null || pickerSession.info.overlayPositionX == null || pickerSession.info.overlayPositionY == null)) {
                    // The overlay is given as a drawable resource name
                    int identifier = ((Context) pickerSession.contextReference.get()).getResources().getIdentifier(pickerSession.info.overlayDrawableName, "drawable", ((Context) pickerSession.contextReference.get()).getPackageName());
                    // getIdentifier returns 0 when no drawable has that name, and the overlay is
                    // then dropped without an error.
                    if (identifier != 0) {
                        Bitmap decodeResource = BitmapFactory.decodeResource(((Context) pickerSession.contextReference.get()).getResources(), identifier);
                        // decodeResource returns null for a resource it cannot decode as a bitmap,
                        // which also drops every overlay setting.
                        if (decodeResource != null) {
                            pickerBuilder.overlayWidth = pickerSession.info.overlayWidth;
                            pickerBuilder.overlayHeight = pickerSession.info.overlayHeight;
                            pickerBuilder.overlayMargin = pickerSession.info.overlayMargin;
                            pickerBuilder.overlayBitmap = decodeResource;
                            pickerBuilder.overlayPositionX = pickerSession.info.overlayPositionX;
                            pickerBuilder.overlayPositionY = pickerSession.info.overlayPositionY;
                        }
                    }
                }
                // A footer needs text and a non-zero style.
                if (!(pickerSession.info.footerText == null || pickerSession.info.footerStyle == 0)) {
                    pickerBuilder.footerText = pickerSession.info.footerText;
                    pickerBuilder.footerStyle = pickerSession.info.footerStyle;
                }
                if (pickerSession.info.subtitle != null) {
                    pickerBuilder.subtitle = pickerSession.info.subtitle;
                }
                // Empty notice text counts as unset, just like null. Both notice colours must also
                // be given.
                if (!(pickerSession.info.noticeText == null || pickerSession.info.noticeText.equals("") || pickerSession.info.noticeTextColor == null || pickerSession.info.noticeBackgroundColor == null)) {
                    pickerBuilder.noticeText = pickerSession.info.noticeText;
                    pickerBuilder.noticeTextColor = pickerSession.info.noticeTextColor;
                    pickerBuilder.noticeBackgroundColor = pickerSession.info.noticeBackgroundColor;
                }
                // Always non-null here because it was assigned at the top of this branch.
                if (pickerSession.callback != null) {
                    pickerBuilder.callback = pickerSession.callback;
                }
                // start() is called before pickerLayout is read, and that layout is what gets
                // added to the screen.
                pickerSession.presenter = pickerBuilder.build();
                pickerSession.presenter.start();
                PickerLayout pickerLayout = pickerSession.presenter.pickerLayout;
                // Goes through the PickerView interface, which this activity implements by adding
                // the view under R.id.main.
                if (pickerSession.viewReference.get() != null) {
                    ((PickerView) pickerSession.viewReference.get()).setDisplayMediaPickerView(pickerLayout);
                }
                // Both this colour and the resource below may apply. The resource is set later and
                // replaces the colour, so a colour plus a drawable shows the drawable.
                if (!(pickerSession.info.rootBackgroundColor == null || pickerSession.viewReference.get() == null)) {
                    PickerView pickerView = (PickerView) pickerSession.viewReference.get();
                    ((LinearLayout) ((MainPickerActivity) pickerView).findViewById(R.id.main)).setBackgroundColor(pickerSession.info.rootBackgroundColor.intValue());
                }
                if (!(pickerSession.info.rootBackgroundResource == null || pickerSession.viewReference.get() == null)) {
                    PickerView pickerView = (PickerView) pickerSession.viewReference.get();
                    ((LinearLayout) ((MainPickerActivity) pickerView).findViewById(R.id.main)).setBackgroundResource(pickerSession.info.rootBackgroundResource.intValue());
                }
            } else if (!(pickerSession.viewReference.get() == null || pickerSession.contextReference.get() == null)) {
                PickerView pickerView = (PickerView) pickerSession.viewReference.get();
                // The message comes from the permission_not_granted string resource.
                String string = ((Context) pickerSession.contextReference.get()).getString(R.string.permission_not_granted);
                ((MainPickerActivity) pickerView).showErrorDialog(string);
            }
        }
        // Stored on both paths, granted or not, so later callbacks find a session. The only
        // difference is whether presenter is null.
        this.session = pickerSession;
    }

    /**
     * Undoes what onCreate set up: the back callback, any open dialog and everything the session
     * holds.
     */
    @Override
    public final void onDestroy() {
        // The same version check and null check as registration, so only a callback that was
        // registered is unregistered.
        if (Build.VERSION.SDK_INT >= 33 && this.backCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(this.backCallback);
        }
        super.onDestroy();
        // A message still showing goes with the screen, without leaving it a second time.
        if (this.errorDialog != null && this.errorDialog.isShowing()) {
            // The listener is cleared first, so ActivityDismissListener does not run for this
            // dismissal.
            this.errorDialog.setOnDismissListener(null);
            this.errorDialog.dismiss();
        }
        PickerSession pickerSession = this.session;
        if (pickerSession != null) {
            PickerPresenter pickerPresenter = pickerSession.presenter;
            if (pickerPresenter != null) {
                // Drops the presenter's adapters, lists, recycler views and listener before the
                // session itself is cleared.
                pickerPresenter.mediaAdapter = null;
                pickerPresenter.folderAdapter = null;
                pickerPresenter.mediaList = null;
                pickerPresenter.folderList = null;
                pickerPresenter.selectedList = null;
                pickerPresenter.recyclerView = null;
                pickerPresenter.folderRecyclerView = null;
                pickerPresenter.listener = null;
            }
            // After this the session's references are null, and code that still reads them through
            // this session would throw.
            pickerSession.viewReference = null;
            pickerSession.contextReference = null;
            pickerSession.presenter = null;
            pickerSession.callback = null;
            pickerSession.info = null;
            pickerSession.pickerType = 0;
            // Only requests finalization and garbage collection; the runtime decides whether and
            // when they run.
            System.runFinalization();
            Runtime.getRuntime().gc();
            System.gc();
        }
    }

    /**
     * Appends the given view to the R.id.main LinearLayout. onCreate calls it once with the
     * presenter's layout.
     */
    @Override
    public void setDisplayMediaPickerView(View view) {
        ((LinearLayout) findViewById(R.id.main)).addView(view);
    }
}
