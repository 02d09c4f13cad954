/*
 * Reads YouTube links, one per non-empty line, from a text file in the external Download folder
 * and posts them one after another. For each link it looks up the video with YoutubeVideoTask,
 * builds a request from the result and sends it with QaSubmitTask. Only a SUCCESS from the upload
 * advances the counter and starts the next link, so the uploads run strictly in sequence. The list
 * and the progress are static fields, and startUpload resets them.
 */
package com.test.Utils;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;

import com.test.Fragments.AskQuestionFragment;
import com.test.network.QaSubmitTask;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoUploadQueue {

    /**
     * The links from the file; uploadedCount is also the index of the next link to send.
     */
    private static ArrayList<String> urls;
    private static int uploadedCount;
    private static int totalCount;

    /**
     * Returns null if the file cannot be opened or read, and skips blank lines: a file holding
     * "a", "", "b" gives [a, b].
     */
    public static ArrayList<String> readLines(String filename) {
        File file = null;
        BufferedReader bufferedReader;
        try {
            file = new File(filename);
            FileReader fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        ArrayList lines = new ArrayList();

        try {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return lines;
    }

    public static void startUpload() {
        String uploadPath = Environment.getExternalStorageDirectory().getPath() + "/Download/gpvideos.text";
        urls = readLines(uploadPath);
        // A missing or empty file shows no toast and starts nothing.
        if (urls != null && urls.size() > 0) {
            uploadedCount = 0;
            totalCount = urls.size();
            String msg = "No of urls in the file is " + totalCount;
            AppUtils.showLongToast(msg);
            uploadNext();
        }

    }

    private static void uploadNext() {
        // Ends the queue once every link has been handled, or when there is no list to work on.
        if (uploadedCount >= totalCount || totalCount == 0 || urls == null) {
            return;
        }
        if (urls.size() <= uploadedCount) {
            return;
        }

        ResultCallback youtubeCallback = new ResultCallback() {
            @Override
            public void onResult(AppUtils.LoadState state, Object params) {
                // A lookup that finds no video stops the queue with this message.
                if (params == null) {
                    AppUtils.showLongToast("No response for a video from youtube server");
                    return;
                }
                YoutubeVideoTask.VideoResult video = (YoutubeVideoTask.VideoResult) params;
                if (video != null) {
                    // success
                    JSONObject request = new JSONObject();
                    try {
                        request.put("video", "www.youtube.com/v/" + video.videoId);
                        request.put("temp_id", AskQuestionFragment.generateTempId());
                        request.put("video_id", video.videoId);
                        request.put("thumb", video.thumbnail);
                        request.put("title", video.title);
                        // The next link is started by the upload callback, not here.
                        QaSubmitTask.post(request, createUploadCallback());
                    } catch(JSONException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        String link = urls.get(uploadedCount);
        // searchMode false makes YoutubeVideoTask treat the value as a video id and report back
        // through youtubeCallback.
        String videoId = AppUtils.extractYoutubeId(link);
        // Runs on the thread pool instead of the default serial executor, so the lookup does not
        // wait behind other AsyncTasks.
        new YoutubeVideoTask(videoId, youtubeCallback, false).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private static ResultCallback createUploadCallback() {
        return new ResultCallback() {
            @Override
            public void onResult(AppUtils.LoadState state, Object params) {
                // On FAIL the queue stops and shows the count so far, e.g. "3Videos uploaded"
                // after three successes. Any other state neither advances the queue nor shows a
                // toast.
                if (state.equals(AppUtils.LoadState.SUCCESS)) {
                    uploadedCount++;
                    uploadNext();
                } else if (state.equals(AppUtils.LoadState.FAIL)) {
                    AppUtils.showLongToast(uploadedCount + "Videos uploaded");
                }
            }
        };
    }
}
