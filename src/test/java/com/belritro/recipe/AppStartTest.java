/*
 * Checks that starting the app from its launcher intent leaves HomeActivity in front, then saves a
 * picture of that window; native graphics mode makes the drawing produce real pixels.
 */
package com.belritro.recipe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.belritro.recipe.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start as a phone does it: the launcher intent of the manifest, the main looper run
 * through the splash, then each activity it starts. Also the README's start command: it prints the
 * activity in front and writes its screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Follows started activities from the launcher intent until none is started any more. */
    public static Activity launch() {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = null;
        while (intent != null) {
            front = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            // Ten seconds of looper time lets delayed posts, such as a splash delay, run before
            // the next started activity is looked for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            // Takes the oldest intent the application recorded as started; null ends the loop,
            // leaving front as the last activity built.
            intent = shadowOf(app).getNextStartedActivity();
        }
        return front;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Only explicit intents work, because the component is read without a null check.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class named in the intent but absent from the classpath fails the launch instead
            // of being skipped.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void launcherOpensHome() throws Exception {
        Activity front = launch();
        assertEquals(HomeActivity.class, front.getClass());
        System.out.println("In front: " + front.getClass().getName());
        View root = front.getWindow().getDecorView();
        // After setup the decor view has its laid-out size, so the bitmap matches the screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
    }
}
