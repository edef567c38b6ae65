/*
 * Smoke test that starts whichever activity the manifest marks as launcher, rather than a named
 * class. It settles that activity for four seconds of clock time and writes the rendered decor
 * view as a PNG, passing when the file is not empty.
 */
package com.dalvizo.banner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import posterserver.PosterServer;

/**
 * The start: Robolectric is the host. Launches the manifest's launcher activity from the launcher
 * intent, lets it settle and saves a picture of the screen to target/home.png. The poster server is
 * the one at -Dposter.url, or one started here on a free loopback port.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchTest {
    @Test
    public void launch() throws Exception {
        String url = System.getProperty("poster.url");
        HttpServer server = null;
        // Without poster.url, a PosterServer on a free port serves poster.data; the server is
        // stopped at the end only when it was started here.
        if (url == null) {
            server = PosterServer.start(0, new File(System.getProperty("poster.data")));
            url = "http://localhost:" + server.getAddress().getPort();
        }
        // Set before the activity is built, so its first requests go to this URL.
        PosterApplication.Companion.getInstance().setServerUrl(url);
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolved by reflection from the launch intent, so a change of launcher activity needs no
        // change here.
        Class<? extends Activity> start = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, launcher).setup().get();
        // 40 rounds of 100 ms looper time plus 50 ms of real sleep give four seconds of clock time
        // and real time for background threads to post back.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        if (server != null) {
            server.stop(0);
        }
        assertTrue(png.length() > 0);
    }
}
