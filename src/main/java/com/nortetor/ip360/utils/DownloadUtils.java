/*
 * Fetches a URL into a file path on a new thread and reports through
 * PhotoDetailActivity.DownloadCallback. download returns its already started thread, which
 * downloadWithThread can take as waitFor to run one download after another ends. fetch does the
 * HTTP GET, streams the body with FileUtil.copy and deletes the target file on any exception.
 */
package com.nortetor.ip360.utils;

import com.nortetor.ip360.activity.PhotoDetailActivity.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Downloads on a worker thread; the callback gets 1 on success, 2 on failure (on that thread). */
public class DownloadUtils {

    public static Thread download(final String url, final String path, final DownloadCallback callback) {
        Thread thread = new Thread(() -> report(callback, fetch(url, path)));
        thread.start();
        return thread;
    }

    public static void download(String url, String path) {
        // No callback, so the result is not reported anywhere.
        download(url, path, null);
    }

    /** Waits for waitFor to end, then downloads. */
    public static void downloadWithThread(final String url, final String path, final Thread waitFor, final DownloadCallback callback) {
        new Thread(() -> {
            try {
                // An interrupt ends the wait early, and the download still runs.
                if (waitFor != null) waitFor.join();
            } catch (InterruptedException ignored) {
            }
            report(callback, fetch(url, path));
        }).start();
    }

    private static void report(DownloadCallback callback, boolean ok) {
        if (callback != null) callback.onStatus(ok ? 1 : 2);
    }

    private static boolean fetch(String url, String path) {
        File file = new File(path);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // 15 seconds to connect and 30 seconds per read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            try {
                // Any status other than 200 is a failure, and the target file is not touched.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return false;
                // The mkdirs result is not checked; if the folders cannot be made, opening the
                // output throws and the catch reports failure.
                if (file.getParentFile() != null) file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    FileUtil.copy(in, out);
                }
                return true;
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Removes a partly written file; also runs when the URL or connection fails before
            // anything was written.
            file.delete();
            return false;
        }
    }
}
