/*
 * Fetches a JSON theme list over HTTP on a single background thread, falling back to a copy cached
 * in the app's files when there is no network or the request yields no body. It parses the text
 * into ThemeItem entries, leaving out themes whose package is already installed and enabled, and
 * posts either the list or a failure to the caller on the main thread. Each loadCards call shuts
 * down the previous executor, so a superseded run drops its result instead of reporting it, and
 * cancel works the same way. Parsing also fills the static _PACKAGENAME and _THEMEACTION from an
 * optional Base64-encoded "start" object.
 */
package com.example.ztheme3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class Api {
    /**
     * Static and shared by all callers; parseTheme sets this and _PACKAGENAME only when a response
     * carries "start", so both stay null until then.
     */
    public static String _THEMEACTION;
    public static String _PACKAGENAME;
    /**
     * Read once at class initialisation; a "ztheme.list_url" system property overrides the default
     * URL.
     */
    private static final String _MAIN_URL = System.getProperty("ztheme.list_url", "http://203.0.113.10/list.json");
    private static final Api instance = new Api();

    /**
     * Both methods run on the main thread because they are posted through mainHandler.
     */
    public interface ApiListener {
        void onSuccess(List<ThemeItem> themes);
        void onFailed();
    }

    /**
     * Fields start as empty strings, and parseTheme fills them with optString, which gives "" for
     * a missing key, so none is null.
     */
    public static class ThemeItem {
        public String packageName = "";
        public String name = "";
        public String thumb = "";
    }

    public static Api instance() {
        return instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService _executorService;
    /**
     * Volatile because the worker thread clears it while the calling thread reads it in cancel and
     * loadCards.
     */
    private volatile boolean isLoading = false;
    private Api() {

    }

    /**
     * Returns false when there is no active network or the lookup throws.
     */
    public static boolean isNetworkAvailable(Context c) {
        boolean connected = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isConnected();
        } catch (Exception ignored) {}
        return connected;
    }

    /**
     * shutdown does not interrupt a running fetch; the task notices afterwards through isShutdown
     * and returns without calling either callback.
     */
    public void cancel() {
        if(isLoading && _executorService != null) {
            _executorService.shutdown();
        }
    }

    public void loadCards(final Context c, final ApiListener callback) {

        // Retires any earlier executor so that its still-running task discards its result.
        if(_executorService != null && (isLoading || !_executorService.isShutdown())) {
            _executorService.shutdown();
        }

        isLoading = true;
        // The task captures this local rather than the field, so it checks its own executor even
        // after a later call replaces _executorService.
        final ExecutorService executorService = Executors.newSingleThreadExecutor();
        _executorService = executorService;
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                String responseString = null;
                if(isNetworkAvailable(c)) {
                    responseString = getHttp(_MAIN_URL);
                    if(responseString != null) writeCacheJson(c, responseString);
                }

                // If there is no network or no HTTP 200 body, the last cached response is used, or
                // null if nothing was cached.
                if(responseString == null) {
                    responseString = readCacheJson(c);
                }

                // A newer load or cancel() has shut this executor down: its result is dropped, and
                // isLoading is left to the newer load.
                if(executorService.isShutdown()) return;

                // Null when there is neither a response nor a parsable one; an empty list, for
                // example when every theme is installed, still counts as success.
                final List<ThemeItem> list = responseString == null ? null : parseTheme(c, responseString);
                if(list == null) {
                    showError(callback);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(list);
                        }
                    });
                }
                isLoading = false;
            }
        });
    }

    public void showError(final ApiListener callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed();
            }
        });
    }

    /**
     * Expects an object with a "themes" array of objects holding "pack", "title" and "thumb", and
     * optionally a Base64 "start" string that decodes to JSON with "pname" and "intent". Any
     * exception, such as a missing "themes", "pname" or "intent", makes the whole result null.
     */
    private List<ThemeItem> parseTheme(Context c, String strResponse) {
        List<ThemeItem> list = new ArrayList<>();
        try {
            JSONObject response = new JSONObject(strResponse);
            if(response.has("start")) {
                String base64Str = response.getString("start");
                String startJsonStr = new String(Base64.decode(base64Str.getBytes(), Base64.DEFAULT));

                JSONObject startJson = new JSONObject(startJsonStr);
                _PACKAGENAME = startJson.getString("pname");
                _THEMEACTION = startJson.getString("intent");
            }

            JSONArray themes = response.getJSONArray("themes");
            int counts = themes.length();
            for(int i = 0; i< counts; i++) {
                JSONObject obj = themes.getJSONObject(i);
                String packageName = obj.optString("pack");
                if(isPackageInstalled(c, packageName)) continue;
                ThemeItem item = new ThemeItem();
                item.packageName = packageName;
                item.name = obj.optString("title");
                item.thumb = obj.optString("thumb");
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return list;
    }

    /**
     * A package that is found but disabled counts as not installed; a lookup failure such as an
     * unknown name also gives false.
     */
    static boolean isPackageInstalled(Context c, String pkgName){
        boolean installed = false;
        if (c == null || pkgName == null) return false;
        try {
            PackageInfo pi = c.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
            if (pi != null && pi.applicationInfo !=null && pi.applicationInfo.enabled) {
                //This package is installed in the system.
                installed = true;
            }
        } catch (Exception ignore) {}
        return installed;
    }

    /**
     * Returns the body only for HTTP 200; every other status or exception leaves the result null.
     */
    private String getHttp(String url) {

        InputStream is = null;
        String result = null;
        HttpURLConnection restConnection = null;

        try {
            // Set up HTTP GET
            URL restServiceURL = new URL(url);
            restConnection = (HttpURLConnection) restServiceURL.openConnection();
            restConnection.setRequestMethod("GET");
            restConnection.setRequestProperty("Content-length", "0");
            restConnection.setUseCaches(true);
            restConnection.setAllowUserInteraction(false);
            restConnection.setConnectTimeout(100000);
            restConnection.setReadTimeout(100000);
            restConnection.connect();

            int status = restConnection.getResponseCode();

            switch (status) {
                case HttpURLConnection.HTTP_OK:
                    is = restConnection.getInputStream();

                    // Convert response to string
                    StringBuffer sb = new StringBuffer();
                    // readLine strips line terminators, so the lines are joined without
                    // separators.
                    BufferedReader bReader = null;
                    try {
                        bReader = new BufferedReader(new InputStreamReader(is));
                        String line = null;
                        while ((line = bReader.readLine()) != null) {
                            sb.append(line);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (bReader != null) {
                            try {
                                bReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    result = sb.toString();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (restConnection != null) {
                // Runs on every path, so the connection is released even when the request throws.
                restConnection.disconnect();
            }
        }
        return result;
    }

    public static void gotoPlay(Activity activity, String packageName) {
        if(packageName == null) return;
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + packageName)));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * Returns the asset file names under "screen", or an empty list when there are none or listing
     * fails.
     */
    public List<String> loadScreenShots(Context c) {
        try {
            String[] assets = c.getAssets().list("screen");
            if(assets != null && assets.length > 0) {
                return Arrays.asList(assets);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * The cache lives at Cache/response.txt under the app's files directory, the same path
     * writeCacheJson uses. This returns null when that file is missing or cannot be read.
     */
    private String readCacheJson(Context c) {
        File cacheDir = new File(c.getFilesDir(), "Cache");
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        final File cacheFile = new File(cacheDir, "response.txt");
        if(cacheFile.exists()) {
            try {
                return read(cacheFile);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void writeCacheJson(Context c, String jsonStr) {
        File cacheDir = new File(c.getFilesDir(), "Cache");
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // Each successful download overwrites the previous cache.
        write(new File(cacheDir, "response.txt"), jsonStr);
    }

    private void write(File file, String data) {
        try {
            InputStream is = new ByteArrayInputStream(data.getBytes("UTF-8"));
            OutputStream os = new FileOutputStream(file);

            // For a ByteArrayInputStream, available() is the full remaining length, so one read
            // fills the buffer with all the encoded bytes.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);

            os.write(buffer);
            is.close();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds '\n' after every line, so text that is read back ends with a newline.
     */
    private String read(File file) throws IOException {
        if(file.exists()) {
            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while (( line = reader.readLine()) != null )
                sb.append(line).append('\n');
            reader.close();
            return sb.toString();

        } else {
            return null;
        }
    }



}
