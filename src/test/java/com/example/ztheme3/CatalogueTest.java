/*
 * Checks the theme catalogue the activity loads from the list server that TestHelper starts: the
 * card grid, the cards that installed packages remove, the offline cache at Cache/response.txt,
 * store links, the apply button with and without the launcher or a catalogue, and when the rate
 * dialog appears. Before each test, setUp clears Api's static package name and theme action, and
 * most tests then launch and wait in real time for the background load to fill the grid. The
 * default shared preferences connect the apply and rate tests: apply writes the flag and time that
 * the rate dialog reads.
 */
package com.example.ztheme3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.zalrelin.tree.house.launchertheme.LauncherActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
    /**
     * Card names in list.json's order; the tests compare whole lists, so order matters.
     */
    private static final List<String> TITLES = Arrays.asList("Forest", "Ocean", "Sunset", "Night", "Candy");

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Runs before anything touches Api, which reads the list address once; later calls return
        // at once because the address property is already set.
        TestHelper.startListServer();
        // What an earlier test loaded stays in Api's static fields, as it would in one process.
        Api._PACKAGENAME = null;
        Api._THEMEACTION = null;
        app = RuntimeEnvironment.getApplication();
        // The app writes isThemeApplied, ThemeApplyTime and _rate_count here, so the tests seed
        // and read them through this object.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Launches, then runs the looper in real time until the grid holds at least one card, failing
     * the test if TestHelper.idleUntil gives up after ten seconds.
     */
    private LauncherActivity launchAndLoad() throws Exception {
        final LauncherActivity activity = TestHelper.launch();
        assertTrue(TestHelper.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return grid(activity).getCount() > 0;
            }
        }));
        return activity;
    }

    private static GridView grid(LauncherActivity activity) {
        return (GridView) activity.findViewById(R.id.card_grid);
    }

    /**
     * Reads the name of each adapter item, an Api.ThemeItem, in grid order.
     */
    private static List<String> titles(LauncherActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid(activity).getCount(); i++)
            titles.add(((Api.ThemeItem) grid(activity).getItemAtPosition(i)).name);
        return titles;
    }

    /**
     * Registers a package with the shadow package manager so the app's installed checks find it;
     * only its name is set.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Sets the active network and returns the one it replaces. */
    private NetworkInfo setNetwork(NetworkInfo network) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Read before the change so the caller can restore the connection; null means the app sees
        // no network.
        NetworkInfo active = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        return active;
    }

    /**
     * Takes the next queued start off the queue, so consecutive calls see successive starts; a
     * null result here fails on getData.
     */
    private Uri nextStartedUri() {
        return shadowOf(app).getNextStartedActivity().getData();
    }

    @Test
    public void catalogueShowsCardsFromTheList() throws Exception {
        LauncherActivity activity = launchAndLoad();

        assertEquals(TITLES, titles(activity));
        // Besides the cards, the button carries the Ad label and the rope shows, and the fetched
        // list is written to the cache file that the offline test depends on.
        assertEquals("ApplyAd", ((Button) activity.findViewById(R.id.button_apply)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.image_rope).getVisibility());
        assertTrue(new File(app.getFilesDir(), "Cache/response.txt").exists());
    }

    @Test
    public void installedPackagesLeaveTheCatalogueAndTheAdMark() throws Exception {
        // One theme and the launcher are installed: the ocean card drops out and the apply label
        // loses its Ad suffix.
        install("com.example.theme.ocean");
        install("com.example.launcher");
        LauncherActivity activity = launchAndLoad();

        assertEquals(Arrays.asList("Forest", "Sunset", "Night", "Candy"), titles(activity));
        assertEquals("Apply", ((Button) activity.findViewById(R.id.button_apply)).getText().toString());
    }

    @Test
    public void offlineShowsTheCachedCatalogueOrHidesTheRope() throws Exception {
        // With no active network the load fails: after a second of real time the grid is empty and
        // the rope is hidden.
        setNetwork(null);
        LauncherActivity failed = TestHelper.launch();
        TestHelper.runFor(1000);
        assertEquals(0, grid(failed).getCount());
        assertEquals(View.INVISIBLE, failed.findViewById(R.id.image_rope).getVisibility());

        File cache = new File(app.getFilesDir(), "Cache/response.txt");
        // Seeding the cache with the server's own list makes a second launch, still offline, show
        // the full catalogue and the rope again.
        Files.copy(Paths.get("stubs/listserver/list.json"), cache.toPath());
        LauncherActivity cached = launchAndLoad();
        assertEquals(TITLES, titles(cached));
        assertEquals(View.VISIBLE, cached.findViewById(R.id.image_rope).getVisibility());
    }

    @Test
    public void tappingACardOpensItsStorePage() throws Exception {
        LauncherActivity activity = launchAndLoad();

        // Position 2 is Sunset, the third entry in TITLES, so the store link must name the sunset
        // package.
        grid(activity).performItemClick(null, 2, 0);
        assertEquals("market://details?id=com.example.theme.sunset", nextStartedUri().toString());
    }

    @Test
    public void applyStartsTheLauncherAndFinishes() throws Exception {
        LauncherActivity activity = launchAndLoad();

        // With the catalogue loaded, apply sends the launcher's apply action with this app's
        // package as an extra, records the flag and time the rate dialog later reads, and
        // finishes.
        activity.findViewById(R.id.button_apply).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.launcher.APPLY_THEME", started.getAction());
        assertEquals("com.example.launcher", started.getPackage());
        assertEquals("com.zalrelin.tree.house.launchertheme", started.getStringExtra("package"));
        assertTrue(prefs.getBoolean("isThemeApplied", false));
        assertTrue(prefs.getLong("ThemeApplyTime", 0) > 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void applyWithoutTheLauncherOffersItsDownload() throws Exception {
        LauncherActivity activity = launchAndLoad();
        // With checkActivities on, starting an intent that no activity handles fails, so the
        // launcher start fails as if it were absent.
        shadowOf(app).checkActivities(true);

        activity.findViewById(R.id.button_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Download launcher(Ad)", shadowOf(dialog).getTitle().toString());
        assertFalse(activity.isFinishing());

        // Checking is turned off so the store intent from the positive button can start; that
        // button also copies this app's package name to the clipboard.
        shadowOf(app).checkActivities(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getPackageName(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("market://details?id=com.example.launcher", nextStartedUri().toString());
    }

    @Test
    public void applyWithoutACatalogueOffersARetry() throws Exception {
        // The replaced network is kept so it can be restored before the retry.
        NetworkInfo online = setNetwork(null);
        final LauncherActivity activity = TestHelper.launch();
        TestHelper.runFor(1000);

        // With no catalogue, apply shows a network error dialog and starts nothing.
        activity.findViewById(R.id.button_apply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Network error", shadowOf(dialog).getTitle().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once the network is back, the positive button reloads the list, and the wait ends only
        // when every card is in the grid.
        setNetwork(online);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(TestHelper.idleUntil(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return grid(activity).getCount() == TITLES.size();
            }
        }));
    }

    /**
     * Seeds the state an earlier apply leaves: the flag, an apply time minutesAgo minutes back (6
     * gives now minus 360000 ms), and the rate count.
     */
    private void applied(long minutesAgo, int rates) {
        prefs.edit().putBoolean("isThemeApplied", true)
                .putLong("ThemeApplyTime", System.currentTimeMillis() - minutesAgo * 60000)
                .putInt("_rate_count", rates).apply();
    }

    @Test
    public void rateDialogShowsOnceAfterAnApply() throws Exception {
        // Six minutes after an apply with four rates, the launch shows the rate dialog; accepting
        // opens this app's store page, raises the count to five and clears the applied flag.
        applied(6, 4);
        LauncherActivity activity = launchAndLoad();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate this theme", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.zalrelin.tree.house.launchertheme", nextStartedUri().toString());
        assertEquals(5, prefs.getInt("_rate_count", 0));
        assertFalse(prefs.getBoolean("isThemeApplied", true));

        // reset forgets the last dialog, so null afterwards means the second launch, with the flag
        // cleared, showed none.
        ShadowAlertDialog.reset();
        launchAndLoad();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void rateDialogWaitsFiveMinutesAndStopsAfterFiveRates() throws Exception {
        // At four minutes no dialog shows even with no rates; at six minutes a count of five
        // already stops it.
        applied(4, 0);
        launchAndLoad();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        applied(6, 5);
        launchAndLoad();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
