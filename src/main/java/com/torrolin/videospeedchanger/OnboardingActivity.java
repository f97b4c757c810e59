/*
 * Shows a three-page ViewPager2 introduction with tab indicators and Skip and Next buttons. If the
 * stored preference under PreferenceKeys.keyName(10) is already false, it opens MainActivity
 * straight away instead. Finishing the introduction by Next on the last page, or by Skip, stores
 * false under that key, opens MainActivity and finishes this activity. That stored value is what
 * sends later launches past the introduction.
 */
package com.torrolin.videospeedchanger;

import prefs.PreferencesHelper;

import databinding.OnboardingBinding;

import onboarding.PostRunnable;

import onboarding.OnboardingPage;

import keys.PreferenceKeys;

import reporting.ErrorReporter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

import onboarding.DepthPageTransformer;
import onboarding.PageChangeCallback;

import onboarding.OnboardingAdapter;

public class OnboardingActivity extends AppCompatActivity implements View.OnClickListener {

    public final static int DEFAULT_PAGE = 0;
    public int lastPosition = 0;
    public int selectedPosition = -1;
    public PreferencesHelper preferences;
    public OnboardingBinding binding;
    public boolean firstLaunch = true;
    public ArrayList pages;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = new PreferencesHelper(getApplicationContext(), 3);
        // A missing first-launch flag counts as a first launch.
        if (!preferences.preferences.getBoolean(PreferenceKeys.keyName(10), true)) {
            Intent gotoMain = new Intent(OnboardingActivity.this, MainActivity.class);
            startActivity(gotoMain);
            finish();
        } else {
            binding = DataBindingUtil.setContentView(this, R.layout.onboarding_activity);
            TabLayout tabLayout = findViewById(R.id.tab_layout);
            pages = new ArrayList();
            pages.add(new OnboardingPage(getString(R.string.onboard_first_title), getString(R.string.onboard_first_description), R.drawable.img_intro1));
            pages.add(new OnboardingPage(getString(R.string.onboard_second_title), getString(R.string.onboard_skyscanner_description), R.drawable.img_intro2));
            pages.add(new OnboardingPage(getString(R.string.onboard_third_title), getString(R.string.onboard_fourth_description), R.drawable.img_intro3));

            OnboardingAdapter onboardingAdapter = new OnboardingAdapter(pages);

            binding.viewPager.setAdapter(onboardingAdapter);

            binding.viewPager.setPageTransformer(new DepthPageTransformer());
            // The tab configuration callback is empty, so the tabs carry no text and only mark the
            // current page.
            new TabLayoutMediator(tabLayout, binding.viewPager, (tab, position) -> {
            }).attach();
            tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.colorPrimary));
            tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.colorPrimaryDark), ContextCompat.getColor(this, R.color.colorPrimary));

            binding.viewPager.registerOnPageChangeCallback(new PageChangeCallback(this));

            // The runnable is queued on the view pager's message queue, so it runs on the UI
            // thread after onCreate's current work finishes.
            binding.viewPager.post(new PostRunnable(this, 22));
            binding.skipButton.setOnClickListener(this);
            binding.nextButton.setOnClickListener(this);
            ErrorReporter.initActivity(this);
            ErrorReporter.initAdView(this, R.id.adView);
            // The orientation is locked to portrait only on the path that shows the pages.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next) {
            // With three pages, Next on page 0 or 1 scrolls smoothly to the next page. On page 2,
            // 2 + 1 is not below 3, so onboarding ends.
            if (binding.viewPager.getCurrentItem() + 1 < pages.size()) {
                binding.viewPager.setCurrentItem(binding.viewPager.getCurrentItem() + 1, true);
            } else {
                String key = PreferenceKeys.keyName(10);
                SharedPreferences.Editor editor = preferences.editor;
                editor.putBoolean(key, false);
                // apply writes to disk asynchronously, but the in-memory preference changes at
                // once, so the next launch check already sees false.
                editor.apply();
                Intent gotoMain = new Intent(OnboardingActivity.this, MainActivity.class);
                startActivity(gotoMain);
                finish();
            }
        } else if (v.getId() == R.id.skip) {
            String key = PreferenceKeys.keyName(10);
            SharedPreferences.Editor editor = preferences.editor;
            editor.putBoolean(key, false);
            editor.apply();
            Intent gotoMain = new Intent(OnboardingActivity.this, MainActivity.class);
            startActivity(gotoMain);
            finish();
        }
    }
}
