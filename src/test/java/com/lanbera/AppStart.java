/*
 * Starts the launcher activity under Robolectric with the catalogue server from stubs/catalogue
 * running. It lets the main looper run for five seconds so fetched data can reach the screen, then
 * renders the window to a PNG and prints every visible text. The server is stopped in finally, so
 * a failure does not leave it running.
 */
package com.lanbera;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start in its host (README): launches MainActivity from the launcher intent with the
 * catalogue stand-in running, writes target/main-screen.png and prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.startCatalogue("stubs/catalogue");
        try {
            // setup drives the activity through create, start and resume, so its views exist
            // before the loop begins.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, TestSupport.launcher()).setup().get();
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                // Each pass runs the tasks posted so far; the sleep gives background threads time
                // to post more.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View root = activity.getWindow().getDecorView();
            // The qualifiers give a 360 by 640 dp screen at xhdpi, twice the base density, so the
            // screen is 720 by 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The target folder must already exist, or opening the file fails and the test errors.
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/main-screen.png; texts on screen:");
            printTexts(root);
        } finally {
            TestSupport.stopCatalogue();
        }
    }

    private static void printTexts(View view) {
        // Hidden views and empty texts are skipped; an EditText counts, but only its typed text,
        // not its hint.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
