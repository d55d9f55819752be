/*
 * Keeps web assets in the app's files/www directory. initialize must run first, because it sets
 * the static directory and temp zip path used by everything else. checkAndUpdateHTML then fetches
 * a JSON version descriptor in the background. When the remote version is numerically newer than
 * the one stored in SharedPreferences, it downloads a zip, extracts it over the directory and
 * records the new version. Whatever the network outcome, any listed bundled file missing from the
 * directory is then copied in, and the callback runs on the main thread once all of this has
 * finished.
 */
package com.rendavex.transgate.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class HTMLLoader {
    private static final String TAG = "HTMLLoader";

    /**
     * The response is expected to hold an info object with version and libraryURL strings.
     */
    private static final String FILE_URL = "https://dev.appservice.example/v1/device/info";
    private static final String VERSION_KEY = "HTMLVersion";
    /**
     * Each file is restored from assets only when absent, so an existing copy, including one
     * extracted from a download, is never overwritten.
     */
    private static final String[] ORIGIN_FILES = {"verify.html", "rendavex-proof-lib.js", "webviewBlank.html"};
    /**
     * Null until initialize runs; every later file operation resolves paths against it.
     */
    public static File htmlDirectory;
    private static File tempZipPath;

    public static void initialize(Context context) {
        htmlDirectory = new File(context.getFilesDir(), "www");
        if (!htmlDirectory.exists()) {
            // A failure is only logged and surfaces later, when writing files into the directory
            // fails.
            boolean created = htmlDirectory.mkdirs();
            Log.d(TAG, created ? "Directory created: " + htmlDirectory.getPath() : "Failed to create directory");
        }
        tempZipPath = new File(htmlDirectory, "temp.zip");
    }

    // Callback interface for HTMLLoader
    public interface HTMLLoaderCallback {
        void onHTMLUpdateCompleted(); // Callback method for when HTML update is completed
    }

    /**
     * Call only after initialize, since the task uses htmlDirectory and tempZipPath.
     */
    public static void checkAndUpdateHTML(Context context, HTMLLoaderCallback callback) {
        // Execute the task to check and update HTML
        new CheckAndUpdateHTMLTask(context, callback).execute();
    }

    // AsyncTask for checking and updating HTML
    private static class CheckAndUpdateHTMLTask extends AsyncTask<Void, Void, Void> {
        private final HTMLLoaderCallback callback;
        private final Context context;

        public CheckAndUpdateHTMLTask(Context context, HTMLLoaderCallback callback) {
            this.callback = callback;
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            // When no version is stored, "0.1" is used, so on the first check a remote "0.2" or
            // "1.0" counts as newer.
            String currentVer = settings.getString(VERSION_KEY, "0.1");

            // Check for new version and download if necessary
            try {
                URL url = new URL(FILE_URL);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                StringBuilder result = new StringBuilder();
                try (InputStreamReader reader = new InputStreamReader(new BufferedInputStream(urlConnection.getInputStream()), StandardCharsets.UTF_8)) {
                    int ch;
                    while ((ch = reader.read()) != -1) {
                        // Reads one UTF-8 character at a time into the builder until end of
                        // stream.
                        result.append((char) ch);
                    }
                } finally {
                    urlConnection.disconnect();
                }

                String jsonString = result.toString();
                // A malformed body or a missing field throws into the catch below, which only logs
                // it, so the update is skipped but the asset copy still runs.
                JSONObject jsonObject = JSONObject.parseObject(jsonString).getJSONObject("info");
                String latestVer = jsonObject.getString("version");
                String libraryURL = jsonObject.getString("libraryURL");

                // If remote version is newer, download and save HTML
                if (isRemoteVersionNewer(latestVer, currentVer)) {
                    downloadAndSaveHTML(context, latestVer, libraryURL);
                }
            } catch (Exception e) {
                Log.e(TAG, "Error occurred while checking version or downloading HTML: " + e.getMessage());
            }

            // Runs even after a failed check, so a device that is offline on first launch still
            // gets the bundled files.
            checkAndCopyFilesToDocuments();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Callback to notify completion
            if (callback != null) {
                // onPostExecute runs on the main thread, so the callback can touch UI.
                callback.onHTMLUpdateCompleted();
            }
        }
    }

    private static void checkAndCopyFilesToDocuments() {
        for (String fileName : ORIGIN_FILES) {
            File file = new File(htmlDirectory, fileName);
            if (!file.exists()) {
                // Reads through the class loader under an assets/ prefix; a null stream is logged
                // and the file stays absent.
                try (InputStream inputStream = HTMLLoader.class.getClassLoader().getResourceAsStream("assets/" + fileName)) {
                    if (inputStream != null) {
                        try (FileOutputStream outputStream = new FileOutputStream(file)) {
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = inputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, length);
                            }
                        }
                    } else {
                        Log.d(TAG, "File " + fileName + " not found in assets.");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Error copying file to documents: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Compares dot-separated numeric parts in order. For "1.2.10" against "1.2.9", part 2 gives 10
     * > 9, so the result is true. When the common parts are equal, the longer string wins: "1.2.0"
     * against "1.2" is true, and the reverse is false. A non-numeric part throws
     * NumberFormatException, which the caller's catch logs.
     */
    private static boolean isRemoteVersionNewer(String remoteVersion, String localVersion) {
        String[] remoteVersionSplit = remoteVersion.split("\\.");
        String[] localVersionSplit = localVersion.split("\\.");
        for (int i = 0; i < Math.min(remoteVersionSplit.length, localVersionSplit.length); i++) {
            int remote = Integer.parseInt(remoteVersionSplit[i]);
            int local = Integer.parseInt(localVersionSplit[i]);
            if (remote > local) {
                return true;
            } else if (remote < local) {
                return false;
            }
        }
        return remoteVersionSplit.length > localVersionSplit.length;
    }

    /**
     * The new version is saved only after download and extraction both finish without an
     * exception. After a failure the old version stays stored, so the next check tries again.
     */
    private static void downloadAndSaveHTML(Context context, String newVersion, String libraryURL) {
        try {
            URL url = new URL(libraryURL);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            try (InputStream inputStream = urlConnection.getInputStream();
                 FileOutputStream outputStream = new FileOutputStream(tempZipPath)) {
                byte[] buffer = new byte[1024];
                int length;
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
            } finally {
                urlConnection.disconnect();
            }

            // Extraction writes over the existing directory, so a file in the zip replaces the
            // file of the same name.
            unzipFile(tempZipPath, htmlDirectory);

            SharedPreferences settings = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            settings.edit().putString(VERSION_KEY, newVersion).apply();
        } catch (Exception e) {
            Log.e(TAG, "Error downloading or saving HTML: " + e.getMessage());
        }
    }

    private static void unzipFile(File zipFilePath, File destinationDir) throws Exception {
        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFilePath))) {
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File file = new File(destinationDir, zipEntry.getName());
                // Skip entries that would resolve outside the destination directory
                if (!file.getCanonicalPath().startsWith(destinationDir.getCanonicalPath() + File.separator)) {
                    zipInputStream.closeEntry();
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // 压缩包可不含目录条目，先建父目录
                    file.getParentFile().mkdirs();
                    // FileOutputStream truncates any existing file before the entry's bytes are
                    // written.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                        byte[] buffer = new byte[1024];
                        int length;
                        while ((length = zipInputStream.read(buffer)) > 0) {
                            fileOutputStream.write(buffer, 0, length);
                        }
                    }
                }
                zipInputStream.closeEntry();
            }
        }
    }
}
