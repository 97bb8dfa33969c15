/*
 * Runs the real app end to end under Robolectric. The test reads the bundled config to find the
 * server's port and starts the in-process server on it. It then builds each activity the previous
 * one started, until a screen starts nothing more. Between screens, settle drains the main looper
 * so that background results land before the next step. The server is stopped in a finally block
 * whatever happens in between.
 */
package com.fendario.android.lib.cityguide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import cityguideserver.CityGuideServer;

/**
 * Starts the app as a user does (not a test; run it with mvn -q test -Dtest=AppStart): the
 * replacement server on the config's loopback port, then the launcher from the package's launch
 * intent, following the screens it opens. Prints the texts on the last screen and saves it as
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CGApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Properties config = new Properties();
        InputStream in = context.getAssets().open("config.properties");
        config.load(in);
        in.close();
        // Only the port of the configured URL is used. URL.getPort gives -1 when the URL names no
        // port, so the config must carry one.
        CityGuideServer server = CityGuideServer.start(new URL(config.getProperty("API_THRIFT_URL")).getPort());
        try {
            // This is the same intent the launcher would send, which points at the activity the
            // manifest marks as the launcher.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = null;
            // Each pass builds the activity the intent names, runs it through create, start and
            // resume, and settles. It then takes the next intent that activity started. The first
            // screen that starts nothing becomes the one printed and saved.
            while (intent != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                settle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
            View screen = activity.getWindow().getDecorView();
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            printTexts(screen);

            // The bitmap takes the decor view's laid-out size. Native graphics mode makes draw
            // produce real pixels instead of an empty image.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            png.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    /** Lets the screen's background work post its results. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of idling, each followed by a 50 ms sleep, give worker threads about a
        // second to post their results to the main looper.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Walks the view tree depth first. isShown is false for any view whose ancestor is hidden, so
     * hidden subtrees are skipped whole, and each non-empty TextView text is printed indented.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
