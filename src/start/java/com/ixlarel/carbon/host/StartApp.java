/*
 * Runs the app's launch outside a device by handing a Robolectric-run JUnit class to JUnitCore
 * from a plain main method. Launch.start registers a media store provider and builds and resumes
 * the main activity. It then drains the main looper, draws the window's decor view into a bitmap
 * and saves it as a PNG. main turns the JUnit result into the process exit status.
 */
package com.ixlarel.carbon.host;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixlarel.carbon.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import mediastore.MediaStoreProvider;

/**
 * Starts Carbon on its host here, Robolectric, as Android would: the manifest's CarbonApplication is
 * created, the launcher MainActivity is created and resumed, and a PNG screenshot of its window is
 * written under the build folder (target/ by default). Run it with `mvn -q -B test-compile exec:exec@start`.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Launch.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when the run passed, so a build step that runs this fails when
        // the app fails to start.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The app's run: Robolectric starts it the way it starts a test. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public static class Launch {
        @Test
        public void start() throws Exception {
            // Android's media store, which Robolectric lacks.
            Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
            // setup() takes the activity through create, start, post-create, resume and becoming
            // visible.
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Running the posted tasks lets layout finish, so the decor view has non-zero sizes;
            // createBitmap rejects a zero width or height.
            ShadowLooper.idleMainLooper();

            View root = activity.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            // The carbon.build system property picks the folder, with the relative "target" as the
            // fallback. The path is made absolute so the printed location is exact.
            File file = new File(System.getProperty("carbon.build", "target"), "carbon-home.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect here.
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Carbon started: " + activity.getClass().getName() + " resumed; screenshot: " + file);
        }
    }
}
