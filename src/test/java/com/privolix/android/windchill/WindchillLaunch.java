/*
 * Drives the app from the command line through a single Robolectric test: it launches
 * WindchillActivity, clicks the views named in the clicks property, prints three readings and
 * saves a screenshot. Native graphics mode makes drawing produce real pixels for the PNG.
 */
package com.privolix.android.windchill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as its host would: launches WindchillActivity, clicks the views named in
 * -Dclicks (ids, comma separated), prints the temperature, speed and wind chill, and writes a
 * screenshot to target/windchill.png. Run with: mvn -q test -Dtest=WindchillLaunch -Dclicks=...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WindchillLaunch {

    @Test
    public void launch() throws Exception {
        WindchillActivity activity = Robolectric.setupActivity(WindchillActivity.class);
        // An unset property splits into one empty name, which the check below skips.
        for (String name : System.getProperty("clicks", "").split(",")) {
            if (!name.trim().isEmpty()) {
                // getIdentifier returns 0 for a name with no such id.
                int id = activity.getResources().getIdentifier(name.trim(), "id", activity.getPackageName());
                activity.findViewById(id).performClick();
            }
        }
        // Runs any work the clicks posted to the main thread before anything is read.
        ShadowLooper.idleMainLooper();
        // Finishes drawable state animations, so the screenshot shows their end states.
        activity.getWindow().getDecorView().jumpDrawablesToCurrentState();
        for (String name : new String[] {"txtTemp", "txtSpeed", "txtviewWindchill"}) {
            int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
            System.out.println(name + ": " + ((TextView) activity.findViewById(id)).getText());
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap is the size of the laid-out window, and the window draws into it in full.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/windchill.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/windchill.png");
    }
}
