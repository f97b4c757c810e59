/*
 * Follows the launch from the splash screen. In the first test the first run opens onboarding, and
 * Skip on it leads to the main screen; a second launch in the same test then goes straight to the
 * main screen. The onboarding's Next button is tested through its three pages, as is pressing back
 * during the splash. Each launch joins the splash's loading thread and advances the clock by the
 * splash time before reading which activity was started.
 */
package com.torrolin.videospeedchanger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import task.SplashThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launch: splash, onboarding on a first launch, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts the launcher screen and returns the screen it opens after the splash time. */
    private static Intent launch() throws InterruptedException {
        // Built with no intent, as the launcher would start it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The version label shows the name with a leading "V".
        assertEquals("V2.1.4", splash.binding.appVersionName.getText().toString());
        // Loading must finish before the clock moves, or the delayed hand-off would find nothing
        // ready.
        splash.loadingTask.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashThread.SPLASH_TIME));
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Activity from) {
        // Takes the next started activity, so each check uses up one start.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstLaunchShowsTheOnboardingAndSkipOpensMainThenLaunchesGoStraightToMain() throws Exception {
        // A fresh application in each test means this launch is a first launch.
        Intent next = launch();
        assertEquals(OnboardingActivity.class.getName(), next.getComponent().getClassName());
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, next).setup().get();
        onboarding.findViewById(R.id.skip).performClick();
        assertOpens(MainActivity.class, onboarding);
        assertTrue(onboarding.isFinishing());
        // Runs the work posted by Skip before the second launch.
        shadowOf(Looper.getMainLooper()).idle();

        // Skipping once is enough for later launches to go straight to the main screen.
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        // the onboarding itself, opened again, forwards to the main screen without its pages
        OnboardingActivity again = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        // The page binding stays unset, so the onboarding's pages were never built.
        assertNull(again.binding);
        assertOpens(MainActivity.class, again);
    }

    @Test
    public void nextPagesThroughTheThreePagesAndOnTheLastOpensMain() {
        // Made visible so the ViewPager2 lays out its pages.
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager2 pager = onboarding.binding.viewPager;
        assertEquals(3, ((TabLayout) onboarding.findViewById(R.id.tab_layout)).getTabCount());
        assertEquals(0, pager.getCurrentItem());
        // Next on pages 0 and 1 only moves the pager and starts nothing.
        for (int page = 1; page < 3; page++) {
            onboarding.findViewById(R.id.next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            assertNull(shadowOf(onboarding).getNextStartedActivity());
        }
        // Next on the last page opens the main screen and ends onboarding.
        onboarding.findViewById(R.id.next).performClick();
        assertOpens(MainActivity.class, onboarding);
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void backOnTheSplashClosesItAndNoScreenFollows() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back ends the splash at once.
        splash.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(splash.isFinishing());
        splash.loadingTask.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashThread.SPLASH_TIME));
        // Even after loading and the splash time have passed, no next screen is started.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
