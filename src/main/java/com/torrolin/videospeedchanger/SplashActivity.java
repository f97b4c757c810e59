/*
 * Shows the splash screen in portrait with a version label, reads whether this is the first
 * launch, and starts a SplashThread with this activity and that flag. Control moves on to
 * MainActivity through openMainActivity, which runs when the activity is restarted or when a
 * result for request code 1111 arrives. The splash finishes itself each time it opens
 * MainActivity. Back presses go to a BackPressCallback, and edge-to-edge insets are applied to the
 * view with id main.
 */
package com.torrolin.videospeedchanger;

import prefs.PreferencesHelper;

import databinding.SplashBinding;

import keys.PreferenceKeys;

import insets.EdgeToEdgeHelper;

import listener.BackPressCallback;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import task.SplashThread;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {

    public SplashBinding binding;
    public SplashThread loadingTask;
    public VideoSpeedChangerApplication app;
    public PreferencesHelper prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Window window = getWindow();

        // The title and fullscreen requests apply below API 35 only. requestWindowFeature must run
        // before the content view is set, so this block has to stay ahead of setContentView.
        if (Build.VERSION.SDK_INT < 35) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // make our application to portrait mode only
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_splash_screen);

        app = (VideoSpeedChangerApplication) getApplication();

        // helper around the user preferences
        prefs = new PreferencesHelper(getApplicationContext(), 3);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto-Medium_0.ttf");
        binding.appVersionName.setTypeface(typeface);
        binding.appVersionName.setText("V2.1.4");

        // The default of true means a fresh install with no stored value counts as a first launch.
        boolean firstTimeLaunch = prefs.preferences.getBoolean(PreferenceKeys.keyName(10), true);

        loadingTask = new SplashThread(this, firstTimeLaunch);
        loadingTask.start();

        // Handle back press
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 5));
        EdgeToEdgeHelper.enable(this);
        EdgeToEdgeHelper.fitView(this, R.id.main);
    }

    @Override
    public final void onRestart() {
        super.onRestart();
        // A splash that comes back from the stopped state skips straight to MainActivity.
        openMainActivity();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for 1111 opens MainActivity, whatever the result code. requestConfirmed is
        // set only for RESULT_OK from a paid user whose premiumStore exists.
        if (requestCode == 1111) {
            if (resultCode == RESULT_OK) {
                if (app != null && app.isPaidUser() && app.premiumStore != null ) {
                    app.premiumStore.requestConfirmed = true;
                }
            }

            openMainActivity();
        }
    }

    public final void openMainActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and drops what is
        // above it. finish() keeps back from returning to the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
