/*
 * Downloads a URL to a temporary file and renames it to its final name once the data is on disk.
 * downloadFile blocks the calling thread, while DownloadTask runs as an AsyncTask and reports
 * progress and results. Both take params in the order source URL, destination path, and the suffix
 * that replaces ".temp". While writing, the destination's ".png" or ".mp4" becomes ".temp", so a
 * partial file never carries the final name. A static set records sources that are downloading:
 * callers add them with markDownloading, and a finished or failed task removes its URL.
 */
package com.test.Utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;

public class FileDownloader {
    private static HashSet<String> downloadingFiles;

    /**
     * Example: ("src", ".../sticker_7.png", ".png") writes ".../sticker_7.temp" and then renames
     * it to ".../sticker_7.png".
     */
    public static void downloadFile(String... params) {
        String finalName = params[2];
        String sourceUrl = params[0];

        try {
            URL url = new URL(params[0]);
            URLConnection connection = url.openConnection();
            connection.connect();

            // download the file
            InputStream input = new BufferedInputStream(url.openStream(),
                    8192);
            params[1] = params[1].replace(".png", ".temp");
            params[1] = params[1].replace(".mp4", ".temp");
            File file = new File(params[1]);
            // A leftover temp file from an earlier attempt is removed, so the new data starts in
            // an empty file.
            if (file.exists()) {
                if (!file.delete()) {
                    file.delete();
                }
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            OutputStream output = new FileOutputStream(params[1]);


            byte data[] = new byte[1024];
            int count;

            // Copies in 1 KB chunks until read returns -1 at the end of the stream.
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }

            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            Handler uiHandler = new Handler(Looper.getMainLooper());
            uiHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });

            // Removes the partial temp file, so the rename step below finds nothing to move.
            try {
                File file = new File(params[1]);
                if (file.exists()) {
                    if (!file.delete()) {
                        file.deleteOnExit();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Runs after both success and failure; the rename and the unmark happen only when a
        // non-empty temp file remains.
        String tempPath = params[1];
        String filePath = null;
        if (!TextUtils.isEmpty(tempPath)) {
            File file = new File(tempPath);
            filePath = tempPath.replace(".temp", finalName);
            File nFile = new File(filePath);
            if (fileExists(tempPath)) {
                file.renameTo(nFile);
                unmarkDownloading(sourceUrl);
            }
        }

    }

    /**
     * doInBackground writes finalName and sourceUrl on the worker thread, and onDownloadFinished
     * reads them on the main thread, which AsyncTask runs after the background work.
     */
    public static class DownloadTask extends AsyncTask {

        ResultCallback callback;
        String finalName;
        String sourceUrl;

        public DownloadTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The task is raw, so execute() hands the URLs in as an Object[].
            return downloadInBackground(java.util.Arrays.copyOf(params, params.length, String[].class));
        }

        /**
         * Returns the temp path on success and null on any exception.
         */
        protected String downloadInBackground(String... params) {
            finalName = params[2];
            sourceUrl = params[0];

            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a tipical 0-100%
                // progress bar
                int fileLength = connection.getContentLength();

                // download the file
                InputStream input = new BufferedInputStream(url.openStream(),
                        8192);
                params[1] = params[1].replace(".png", ".temp");
                params[1] = params[1].replace(".mp4", ".temp");
                File file = new File(params[1]);
                if (file.exists()) {
                    if (!file.delete()) {
                        file.deleteOnExit();
                    }
                }
                if (!file.exists()) {
                    file.createNewFile();
                }

                OutputStream output = new FileOutputStream(params[1]);


                byte data[] = new byte[1024];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Percent of the reported length, published after every chunk: 512 KB read of
                    // 2048 KB gives 25.
                    publishProgress(new String[]{"" + (int) ((total * 100) / fileLength)});
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // doInBackground runs off the main thread, so the FAIL callback is posted to the
                // main looper.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("UI thread", "I am the UI thread");
                        if (callback != null) {
                            callback.onResult(AppUtils.LoadState.FAIL, null);
                        }
                    }
                });

                Log.e("ErrorDownload: ", String.valueOf(e.getMessage()));

                try {
                    File file = new File(params[1]);
                    if (file.exists()) {
                        if (!file.delete()) {
                            file.deleteOnExit();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // A null result sends onDownloadFinished into its else branch, which unmarks the
                // URL.
                return null;
            }
            return params[1];
        }

        @Override
        protected void onProgressUpdate(Object[] values) {
            handleProgress((String[]) values);
        }

        /**
         * Empty hook for subclasses to override; it runs on the main thread with one percent
         * string per update.
         */
        protected void handleProgress(String... values) {
        }

        @Override
        protected void onPostExecute(Object obj) {
            onDownloadFinished((String) obj);
        }

        protected void onDownloadFinished(String tempPath) {
            String filePath = null;
            if (!TextUtils.isEmpty(tempPath)) {
                File file = new File(tempPath);
                filePath = tempPath.replace(".temp", finalName);
                File nFile = new File(filePath);
                if (fileExists(tempPath)) {
                    // The callback receives the renamed final path.
                    boolean changed = file.renameTo(nFile);
                    unmarkDownloading(sourceUrl);
                    if (changed && callback != null) {
                        callback.onResult(AppUtils.LoadState.SUCCESS, filePath);
                    }
                }
            } else {
                // A failed download is no longer running, so a row bound again shows no spinner.
                unmarkDownloading(sourceUrl);
            }
        }
    }

    /**
     * Keys are whatever strings callers mark. The task unmarks by its source URL, so only entries
     * marked with that URL are cleared when it ends.
     */
    public static boolean isDownloading(String path) {
        if (downloadingFiles != null && downloadingFiles.contains(path))
            return true;

        return false;
    }

    /**
     * The set is created on the first mark; until then, isDownloading and unmarkDownloading treat
     * it as empty.
     */
    public static void markDownloading(String path) {
        if (downloadingFiles == null) {
            downloadingFiles = new HashSet<>();
        }
        downloadingFiles.add(path);
    }

    public static void unmarkDownloading(String path) {
        if (downloadingFiles == null) {
            return;
        }
        downloadingFiles.remove(path);
    }

    /**
     * Video files are named "video_<id>.mp4" in the app's private files directory.
     */
    public static String getVideoPath(String id) {
        File destFile = new File(AnalyticsApplication.appContext.getFilesDir(), "/video_" + id + ".mp4");
        return destFile.getPath();
    }

    public static String getStickerPath(String id) {
        File destFile = new File(AnalyticsApplication.appContext.getFilesDir(), "/sticker_" + id + ".png");
        return destFile.getPath();
    }

    /**
     * Empty files count as missing, so a zero-byte temp file is never renamed and never reported
     * as a finished download.
     */
    public static boolean fileExists(String path) {
        if (TextUtils.isEmpty(path))
            return false;

        File file = new File(path);
        if (!file.exists() || file.length() <= 0)
            return false;

        return true;
    }

    /**
     * Missing or empty files are left alone, and a failed delete is retried when the process
     * exits.
     */
    public static void deleteFile(String path) {

        if (!fileExists(path))
            return;

        File file = new File(path);
        if (!file.delete()) {
            file.deleteOnExit();
        }

    }


}
