package com.example.ztheme3;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalrelin.tree.house.launchertheme.LauncherActivity;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the list server stand-in (stubs/listserver served by python3's http.server) once for the
 * test JVM, unless ztheme.list_url already names a server, and launches the app as Android would.
 */
final class TestHelper {

    static LauncherActivity launch() throws Exception {
        return start().get();
    }

    /** Like launch, for a test that drives the activity's later lifecycle itself. */
    static ActivityController<LauncherActivity> start() throws Exception {
        // Every launch passes through here, so the server is up before the activity first asks Api
        // for the list.
        startListServer();
        return Robolectric.buildActivity(LauncherActivity.class).setup();
    }

    /** Api reads the address once, so this runs before a test first touches Api. */
    static synchronized void startListServer() throws Exception {
        // A preset address, for example a server run by hand, skips starting one here.
        if (System.getProperty("ztheme.list_url") != null)
            return;
        int port;
        // Binding port 0 yields a free port. It is closed again so that python can bind it, though
        // another process could take it in between.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Needs python3 on the PATH, and the working directory must be the project root for the
        // relative folder to resolve.
        final Process server = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(port),
                "--bind", "127.0.0.1", "--directory", "stubs/listserver")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // The server process is stopped only when the JVM exits, so all tests share it.
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.destroy();
            }
        }));
        // Tries up to 101 connections 100 ms apart, about 10 s, then rethrows the last failure.
        for (int i = 0; ; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (i == 100)
                    throw e;
                Thread.sleep(100);
            }
        }
        // Set only once the server answers, so a later call returns early. The method is
        // synchronized, so two callers never start two servers.
        System.setProperty("ztheme.list_url", "http://127.0.0.1:" + port + "/list.json");
    }

    /** Runs the main looper in step with real time until the condition holds, for 10 s at most. */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s limit.
        for (int i = 0; i < 200; i++) {
            runFor(50);
            if (condition.getAsBoolean())
                return true;
        }
        return false;
    }

    /** Runs the main looper in step with real time, so that background work can post to it. */
    static void runFor(long millis) throws InterruptedException {
        // Sleeping lets background threads progress while the looper clock advances by the same
        // amount. Millis is rounded up to a multiple of 50; for example, 120 runs for 150.
        for (long run = 0; run < millis; run += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
