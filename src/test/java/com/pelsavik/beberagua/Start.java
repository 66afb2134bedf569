/*
 * Launches the app under Robolectric the way a tap on its launcher icon would, then reports what
 * the user would first see. It queries the package manager for this package's launcher activity
 * and drives it through setup. If that activity finishes and starts another screen, it sets that
 * one up in its place. It then walks the window's view tree printing visible texts or hints, and
 * renders the same tree into a bitmap. Native graphics mode is what lets `draw()` produce real
 * pixels for the PNG.
 */
package com.pelsavik.beberagua;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as the launcher would: resolves the MAIN/LAUNCHER activity from the manifest,
 * starts it, follows the screen it opens, prints that screen's visible texts and saves a
 * screenshot to target/start.png. Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // Limiting the query to the app's own package means only its launcher entries can match,
        // not those of other installed packages.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first match is taken. With no launcher activity in the manifest, `get(0)` throws and
        // the test fails here.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Class<? extends Activity> first = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // `setup()` drives the activity through create, start and resume. Idling the main looper
        // then runs any work it posted, so a redirect it schedules is recorded before the check
        // below.
        Activity activity = Robolectric.buildActivity(first, launch).setup().get();
        ShadowLooper.idleMainLooper();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // Only one hop is followed, and only when the first screen both finishes and starts
        // another, as a splash screen would. A screen that starts another but stays open is the
        // one reported.
        if (activity.isFinishing() && next != null) {
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper();
        }

        System.out.println("== " + activity.getClass().getName() + " — " + activity.getTitle());
        print(activity.getWindow().getDecorView());

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. A zero width or height makes
        // `createBitmap` throw.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(shot));
        // The path is relative to the working directory, and the `target` folder must already
        // exist or `FileOutputStream` throws.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Depth-first walk of the view tree. A view that is not VISIBLE is skipped together with all
     * its children. A TextView with text prints the text; with empty text it prints its hint in
     * brackets instead. Buttons and edit fields are TextViews, so they print too.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println("[" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
