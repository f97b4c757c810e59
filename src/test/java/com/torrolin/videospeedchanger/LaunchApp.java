/*
 * Runs the real start-up path once and reports what the user would see. The billing service is
 * installed first, the splash screen's loading thread is joined, and the clock is advanced by the
 * splash time so its delayed hand-off runs. The screen it opened is then built from the recorded
 * intent and laid out at a fixed size. Its texts are printed, and it is drawn into a bitmap, which
 * native graphics mode lets render for real.
 */
package com.torrolin.videospeedchanger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.UnpaidBillingService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import task.SplashThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on the JVM as a device would: `mvn test -Dtest=LaunchApp` (the default test run
 * skips it). The device's in-app billing service is the unpaid stand-in; VideoSpeedChangerApplication's
 * onCreate has run; the launcher screen starts, and the screen it opens is followed, its visible
 * texts printed and the screen rendered to target/launch.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        VideoSpeedChangerApplication app = (VideoSpeedChangerApplication) RuntimeEnvironment.getApplication();
        // Must come before any looper idling, because the application's billing bind is resolved
        // then.
        ApplicationTest.install(new UnpaidBillingService());

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().visible();
        // Waits for the background loading before moving the clock, so the splash's delayed start
        // sees loading finished.
        splash.get().loadingTask.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashThread.SPLASH_TIME));
        // The activity the splash started; the test then builds that activity itself.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        System.out.println("LaunchApp: " + launcher.getComponent().getShortClassName() + " opened "
                + next.getComponent().getShortClassName() + "; billing plan: " + app.getBillingClient().planType);

        // Loaded by name so whichever screen the splash chose, onboarding or main, is the one
        // rendered.
        Class<? extends Activity> screenClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(screenClass, next).setup().visible();
        // Lets posted work and short animations on the new screen settle before layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View root = screen.get().getWindow().getDecorView();
        // The window is measured and laid out at 480x800 by hand, so views have sizes for
        // printTexts and the drawing.
        int width = 480, height = 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory, which is the project root under Maven.
        File out = new File("target/launch.png").getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("LaunchApp: screen rendered to " + out);
        // Takes the screen through the rest of its lifecycle so it is released when the test ends.
        screen.pause().stop().destroy();
    }

    /** Prints the texts that are shown on the screen, in layout order. */
    private static void printTexts(View view) {
        // A hidden or zero-sized view is skipped together with all its children, because the
        // return comes before the recursion.
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("LaunchApp: text \"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first, children in index order, so texts print in layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
