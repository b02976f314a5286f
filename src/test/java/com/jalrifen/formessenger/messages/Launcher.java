/*
 * Prepares the device state, builds MainActivity through create to resume, and idles the main
 * looper so queued work is drawn. It then renders the decor view into a bitmap and saves it as a
 * PNG. Native graphics mode makes the drawing produce real pixels.
 */
package com.jalrifen.formessenger.messages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.role.RoleManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jalrifen.formessenger.messages.ui.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowRoleManager;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadow.api.Shadow;

/**
 * Starts the program under Robolectric as the system and the user would (phone store registered,
 * requested permissions granted, the app made the default SMS app) and writes the first screen to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    /** What the system and the user do before the program starts. */
    static void prepare() throws Exception {
        Phone.register();
        grant();
        makeDefault();
    }

    /** The user grants every permission the app requests. */
    static void grant() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants exactly the permissions the manifest requests, read back through GET_PERMISSIONS,
        // so the list follows the manifest without edits here.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    /** The user makes the app the default SMS app. */
    static void makeDefault() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets both the Telephony default package and the held SMS role, so either way of asking
        // sees this app as the default.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        ((ShadowRoleManager) Shadow.extract(app.getSystemService(RoleManager.class))).addHeldRole(RoleManager.ROLE_SMS);
    }

    @Test
    public void start() throws Exception {
        prepare();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The decor view gets its size from the setup layout; a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // target is relative to the working directory of the test run.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
