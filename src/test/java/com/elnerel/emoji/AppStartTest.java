/*
 * Starts the backend server, confirms from the package manager that TelaLogin is the launcher, and
 * brings it up with Robolectric as Android would. It then draws the window into a PNG at
 * target/login.png and checks that the email field is visible.
 */
package com.elnerel.emoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import com.elnerel.emoji.Core.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/** The start: the backend stand-in, App and the launcher screen as Android starts them, and a PNG of it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h760dp")
public class AppStartTest {

    @Test
    public void startsTheLauncherAndWritesItsScreen() throws Exception {
        // The backend is started before any activity, so requests made during launch have a server
        // to reach.
        BackendServer.start();
        App app = (App) RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(TelaLogin.class.getName(), launch.getComponent().getClassName());
        // The class is loaded from the launch intent's component name, so the test starts whatever
        // the manifest declares. setup takes it through create, start, resume and visible.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        View root = controller.get().getWindow().getDecorView();
        // The decor view's size comes from the 360×760 dp screen set in @Config. NATIVE graphics
        // mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/login.png");
        // Creates target/ if it is missing, so the file can be opened.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file shows that the bitmap was encoded and written.
        assertTrue(png.length() > 0);
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.edtEmail).getVisibility());
    }
}
