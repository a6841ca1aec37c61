/*
 * Starts whichever activity the app's launch intent names, with the chat hub running alongside the
 * shared setup, then draws its window into a bitmap and writes that bitmap as a PNG file.
 */
package com.telbenix.sosapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import sosstub.ChatHub;

/**
 * The app's start: runs its launcher activity, with the backend and chat hub stand-ins up, and
 * saves the screen to target/start-screen.png. Run with: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends SosTest {

    @Test
    public void start() throws Exception {
        ChatHub.start();
        // The launcher class comes from the package's launch intent rather than being named here,
        // so the test follows whichever activity the manifest declares.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        View screen = activity.getWindow().getDecorView();
        // After setup() the decor view has its laid-out size. The native graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // compress returns false if the PNG cannot be encoded, which fails the test.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Started " + activity.getClass().getSimpleName() + "; screen saved to target/start-screen.png");
    }
}
