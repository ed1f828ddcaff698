/*
 * Launches the activity once and checks what the first screen holds: a showing splash dialog whose
 * logo sits inside a Splash view and whose name is visible, and a screenshot pager with one page
 * per file in the assets' screen folder.
 */
package com.example.ztheme3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.viewpager.widget.ViewPager;

import com.zalrelin.tree.house.launchertheme.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsSplashThenScreenshots() throws Exception {
        LauncherActivity activity = TestHelper.launch();

        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        assertTrue(splash.findViewById(R.id.logo).getParent() instanceof Splash);
        assertTrue(splash.findViewById(R.id.name).isShown());
        ViewPager preview = (ViewPager) activity.findViewById(R.id.screen_preview);
        assertEquals(activity.getAssets().list("screen").length, preview.getAdapter().getCount());
        // The count is pinned as well, so an empty screen folder cannot pass by matching an empty
        // pager.
        assertEquals(4, preview.getAdapter().getCount());
    }
}
