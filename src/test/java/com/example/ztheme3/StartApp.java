/*
 * Reports rather than asserts: the splash is captured right after launch, five seconds of
 * real-time looping follow, then the splash state, the apply label, the preview's count and
 * current page and the card names are printed. The window is drawn last, after the background load
 * has had time to fill the grid.
 */
package com.example.ztheme3;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.zalrelin.tree.house.launchertheme.LauncherActivity;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user would (not part of the test run; the README gives the command): creates
 * LauncherActivity, runs the main looper for five seconds, prints what the screen shows and writes
 * the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        final LauncherActivity activity = TestHelper.launch();
        final Dialog splash = ShadowDialog.getLatestDialog();
        // Captured before the looping below, which can dismiss the splash.
        final boolean splashShown = splash != null && splash.findViewById(R.id.logo) != null;
        // Real time lets the background list load post its result, so the grid has cards to print.
        TestHelper.runFor(5000);

        ViewPager preview = (ViewPager) activity.findViewById(R.id.screen_preview);
        GridView grid = (GridView) activity.findViewById(R.id.card_grid);
        System.out.println("Splash shown: " + splashShown + ", still showing: " + splash.isShowing());
        System.out.println("Apply button: " + ((Button) activity.findViewById(R.id.button_apply)).getText());
        System.out.println("Screenshots in the preview: " + preview.getAdapter().getCount()
                + ", showing page " + preview.getCurrentItem());
        System.out.print("Cards in the grid: " + grid.getCount());
        // Names print as ": a, b, c" after the count; nothing follows the count when the grid is
        // empty.
        for (int i = 0; i < grid.getCount(); i++)
            System.out.print((i == 0 ? ": " : ", ") + ((Api.ThemeItem) grid.getItemAtPosition(i)).name);
        System.out.println();

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so drawing the decor view captures the
        // whole window.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // PNG ignores the quality argument; the target folder must already exist or the stream
        // fails to open.
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }
}
