/*
 * Appends the logcat lines tagged LogFile that are already buffered to an app-private text file,
 * running logcat as a child process and streaming its output straight into the file.
 */
package com.rendavex.transgate;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class LogUtils {
    private static final String TAG = "LogUtils";

    /** Appends the app's "LogFile" log lines to files/LogFile.txt; a failure is logged, never thrown. */
    public static void saveSpecificLogToFile(Context context) {
        try {
            // -d dumps the current buffer and exits, which lets transferTo reach end of stream; -s
            // keeps only the LogFile tag.
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-s", "LogFile"});
            File logFile = new File(context.getFilesDir(), "LogFile.txt");
            try (InputStream in = process.getInputStream(); FileOutputStream out = new FileOutputStream(logFile, true)) {
                in.transferTo(out);
            }
        } catch (Exception e) {
            Log.e(TAG, "Could not save the log: " + e);
        }
    }
}
