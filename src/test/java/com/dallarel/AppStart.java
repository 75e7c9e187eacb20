package com.dallarel;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import stubs.server.SearchStandInServer;

/**
 * The app's start on this machine: Robolectric stands in for the Android host. Starts the stand-in search
 * server, launches MainActivity from the launcher intent as a launcher would, lets it settle, then writes a
 * PNG of what is on screen (target/screen.png) and prints a line naming it. It is no test: it asserts nothing.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        SearchStandInServer.start(8089);
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            for (int i = 0; i < 20; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(100);
            }
            View root = activity.getWindow().getDecorView();
            Bitmap screen = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            canvas.drawColor(Color.WHITE);
            root.draw(canvas);
            StringBuilder shown = new StringBuilder("MainActivity");
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
                if (dialog != null && dialog.isShowing()) {
                    dialog.getWindow().getDecorView().draw(canvas);
                    shown.append(" > ").append(fragment.getClass().getSimpleName());
                }
            }
            File out = new File(System.getProperty("screen.file", "target/screen.png"));
            try (FileOutputStream stream = new FileOutputStream(out)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("On screen: " + shown + " (picture: " + out.getAbsolutePath() + ")");
        } finally {
            SearchStandInServer.stop();
        }
    }
}
