/*
 * Drives the screenshot preview, the panel behind the rope, back handling and the share dialog
 * through the main looper's clock. setUp starts the activity through a controller, kept so a test
 * can end the lifecycle itself, and looks up the small and full-screen pagers once. Most steps
 * click a view and then idle the looper for a fixed span so what the click posts has run before
 * the check.
 */
package com.example.ztheme3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.zalrelin.tree.house.launchertheme.LauncherActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics mode lets the blurred background be read back as real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    private LauncherActivity activity;
    private ViewPager preview, fullPreview;

    private ActivityController<LauncherActivity> controller;

    @Before
    public void setUp() throws Exception {
        controller = TestHelper.start();
        activity = controller.get();
        preview = (ViewPager) activity.findViewById(R.id.screen_preview);
        fullPreview = (ViewPager) activity.findViewById(R.id.preview_fullscreen);
    }

    /**
     * Advances the looper's clock with no real waiting, unlike TestHelper.runFor, so only work
     * posted to the main looper runs.
     */
    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle(700);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Taps the page that the pager shows. */
    private void tapPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The shown page is the child whose left edge equals the pager's scroll offset;
            // neighbours the pager keeps off screen have other left edges.
            if (page.getLeft() == pager.getScrollX()) {
                page.performClick();
                idle(300);
                return;
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void previewShowsBlurAndStepsThroughTheScreenshots() throws Exception {
        // The blur is set some time after start, so the test waits for the drawable instead of
        // reading it at once.
        final ImageView blur = (ImageView) activity.findViewById(R.id.background_blur);
        assertTrue(TestHelper.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return blur.getDrawable() != null;
            }
        }));
        Bitmap background = ((BitmapDrawable) blur.getDrawable()).getBitmap();
        // screen1.png, the first screenshot, is one teal colour, which blurring keeps.
        assertEquals(0xFF009688, background.getPixel(background.getWidth() / 2, background.getHeight() / 2));
        View phone = activity.findViewById(R.id.phone_overlay);
        // The pager is sized from the phone frame and truncated to int: a frame 790 high gives 790
        // × 0.93670887 = 740.00001, so 740.
        assertEquals((int) (phone.getHeight() * 0.93670887f), preview.getHeight());
        assertEquals((int) (phone.getWidth() * 0.96153843f), preview.getWidth());

        List<Integer> pages = new ArrayList<>();
        // Sampled every 2.5 s the pager goes 1, 2, 3, back through 2, 1, 0, then forward again:
        // one page per interval, turning round at each end of the four screenshots.
        for (int i = 0; i < 8; i++) {
            idle(2500);
            pages.add(preview.getCurrentItem());
        }
        assertEquals(Arrays.asList(1, 2, 3, 2, 1, 0, 1, 2), pages);

        // Auto-advance ends with the activity.
        activity.finish();
        controller.pause().stop().destroy();
        idle(2500);
        // The page stays at 2, where the last sample left it, so no further step ran after
        // destroy.
        assertEquals(2, preview.getCurrentItem());
    }

    @Test
    public void tappingAPageOpensAndClosesTheFullScreenPreview() throws Exception {
        // Tapping the shown page opens the full-screen pager and hides the content and frame;
        // while it is open the small pager does not advance, so five seconds later it is still on
        // 0.
        tapPage(preview);
        assertEquals(View.VISIBLE, fullPreview.getVisibility());
        assertEquals(View.INVISIBLE, visibility(R.id.theme_content));
        assertEquals(View.INVISIBLE, visibility(R.id.frame));
        idle(5000);
        assertEquals(0, preview.getCurrentItem());

        // The pagers follow each other both ways: a page set on either shows on the other.
        fullPreview.setCurrentItem(2);
        assertEquals(2, preview.getCurrentItem());
        preview.setCurrentItem(3);
        assertEquals(3, fullPreview.getCurrentItem());

        tapPage(fullPreview);
        assertEquals(View.GONE, fullPreview.getVisibility());
        assertEquals(View.VISIBLE, visibility(R.id.theme_content));
        assertEquals(View.VISIBLE, visibility(R.id.frame));
    }

    @Test
    public void ropeOpensThePanelAndEachHandleClosesIt() {
        // Each pass opens the panel with the rope and closes it with a different handle: the rope
        // again, the dragger, then the close button.
        for (int close : new int[] {R.id.image_rope, R.id.dragger, R.id.imbt_close}) {
            click(R.id.image_rope);
            assertEquals(View.VISIBLE, visibility(R.id.lin_more));
            click(close);
            assertEquals(View.GONE, visibility(R.id.lin_more));
        }
    }

    @Test
    public void backClosesThePanelThenThePreviewThenLeaves() {
        // Back works in layers: the first closes the panel and leaves the preview open, the second
        // closes the preview and keeps the activity, and only the third finishes it.
        click(R.id.image_rope);
        tapPage(preview);
        activity.onBackPressed();
        idle(700);
        assertEquals(View.GONE, visibility(R.id.lin_more));
        assertEquals(View.VISIBLE, fullPreview.getVisibility());

        activity.onBackPressed();
        idle(300);
        assertEquals(View.GONE, fullPreview.getVisibility());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareDialogRatesSharesAndShowsThePolicy() {
        Application app = RuntimeEnvironment.getApplication();
        // Each of the dialog's three buttons starts an activity, checked in turn through the queue
        // of started intents.
        click(R.id.imbt_share);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.rate_app).performClick();
        assertEquals("market://details?id=com.zalrelin.tree.house.launchertheme",
                shadowOf(app).getNextStartedActivity().getData().toString());
        // Rating from here also adds one to _rate_count, the count that stops the rate dialog at
        // five.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("_rate_count", 0));

        dialog.findViewById(R.id.share_app).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose text is the share message formatted with this
        // app's package.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(activity.getString(R.string.extra_share_message, "com.zalrelin.tree.house.launchertheme"),
                share.getStringExtra(Intent.EXTRA_TEXT));

        dialog.findViewById(R.id.policy).performClick();
        assertEquals("https://policy.example/privacy", shadowOf(app).getNextStartedActivity().getData().toString());
    }
}
