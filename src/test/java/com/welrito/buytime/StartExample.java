/*
 * Follows the app's start-up chain as a real launch would. It starts the activity named by the
 * launcher intent, and while that activity finishes itself during setup, it starts whatever that
 * activity launched. The first activity that stays open is reported: its class name, every visible
 * non-empty text in its window, and a PNG picture of its decor view.
 */
package com.welrito.buytime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README): launches the launcher activity as the app would start, follows it to the screen it
 * shows, prints that screen's texts and saves a picture of it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity activity = null;
        Intent intent = launcherIntent();
        // A finishing activity counts as a redirect. An activity that finishes without starting
        // another yields null and also ends the loop. The launcher intent must be non-null, or
        // activity stays null below.
        while (intent != null) {
            // The class is loaded from the intent's component name, so every intent in the chain
            // must be explicit. setup() runs create through resume, which gives the activity its
            // chance to finish or redirect.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is 0. Native graphics mode, from the class annotation, lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory, so the target folder must
        // already exist; PNG ignores the quality argument of 100.
        FileOutputStream out = new FileOutputStream("target/start.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Saved target/start.png");
    }

    /**
     * Walks depth-first in child order; a view that is not VISIBLE is skipped together with its
     * whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
