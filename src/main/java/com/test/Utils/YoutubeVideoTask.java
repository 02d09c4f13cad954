/*
 * Fetches YouTube Data API v3 JSON in the background in one of two modes. With searchMode false
 * the id is a video id: the video resource is fetched, or taken from the shared videoCache, and
 * onPostExecute reports a VideoResult with the title and the best thumbnail, or FAIL. With
 * searchMode true the id is a channel id: the newest 30 search results are fetched, each video
 * with a snippet is cached under its own id and added to RhymeVideos.videoIds, and the callback is
 * never called. The static loadedIds set records the channels that are loading or loaded.
 */
package com.test.Utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.test.database.RhymeVideos;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YoutubeVideoTask extends AsyncTask {

    private String requestUrl;
    private String channelOrId;
    private boolean searchMode;
    private ResultCallback callback;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask makes the background thread's
     * writes visible to the main thread.
     */
    private JSONObject response;
    private static HashSet<String> loadedIds = new HashSet<>();

    public YoutubeVideoTask(String channelOrId, ResultCallback callback, boolean searchMode) {
        if (requestUrl != null && requestUrl.equals("")) {
        }
        this.callback = callback;
        this.searchMode = searchMode;
        this.channelOrId = channelOrId;
        if (searchMode) {
            // The channel is marked as soon as the task is built, before any fetch; doInBackground
            // removes the mark again if nothing comes back.
            loadedIds.add(this.channelOrId);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    // The system property "youtube.api.host" (e.g. "http://localhost:PORT/") points the calls at another server.
    static String apiHost = System.getProperty("youtube.api.host", "https://www.googleapis.com/");

    // cached responses, keyed by video or channel id
    public static final HashMap<String, JSONObject> videoCache = new HashMap<>(45);

    @Override
    protected Object doInBackground(Object[] params) {
        // Any cached entry for the id is used, in either mode, instead of a network call.
        response = videoCache.get(channelOrId);
        if (response != null && (!searchMode || channelOrId.contains(channelOrId))) {
            // we have that channel, no need to fetch it
        } else {
            if (!searchMode) {
                // not in searchMode, 'channelOrId' is a video id, not a channelId
                requestUrl = apiHost + "youtube/v3/videos?id=" + channelOrId.trim() + "&key=YOUR_API_KEY&part=snippet,contentDetails,statistics,status&fields=items(id,snippet)";
            } else {
                // Asks for the channel's results ordered by date, at most 30 of them.
                requestUrl = apiHost + "youtube/v3/search?key=YOUR_API_KEY&channelId=" + channelOrId.trim() + "&part=snippet,id&order=date&maxResults=30";
            }

            // A null result or a body that does not parse leaves response null, which the code
            // below treats as no response.
            String searchResponse = ApiClient.fetchSync(requestUrl);
            if (searchResponse != null) {
                try {
                    response = new JSONObject(searchResponse);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        if (searchMode && response != null) {
            try {
                JSONArray items = response.optJSONArray("items");
                if (items!=null && items.length() >= 0) {
                    for (int j = 0; j < items.length(); j++) {
                        JSONObject videoItem = items.optJSONObject(j);
                        if (videoItem != null) {
                            String id = "";
                            JSONObject videoId = videoItem.optJSONObject("id");
                            // Only results whose "id" object holds a "videoId" are taken as
                            // videos.
                            if (videoId != null && videoId.has("videoId")) {
                                id = videoId.optString("videoId");

                                if (AppUtils.debugLogging) {
                                    Log.d("sVideoIds.put(\"", id + ")");
                                }

                                if (!TextUtils.isEmpty(id)) {
                                    JSONObject snippet = null;
                                    if (items != null) {
                                        snippet = items.optJSONObject(j).optJSONObject("snippet");
                                    }
                                    if (snippet != null) {
                                        // Only videos that have a snippet are cached and listed.
                                        videoCache.put(id, videoItem);
                                        RhymeVideos.videoIds.add(id);
                                    }
                                }
                            }
                        }
                    }

                    if (items != null) {
                        // Marks the channel as loaded once its results have been read.
                        loadedIds.add(channelOrId);
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            if (searchMode) {
                // A search that got no response clears the mark set in the constructor.
                loadedIds.remove(channelOrId);
            }
        }
        return null;

    }

    @Override
    protected void onPostExecute(Object o) {
        if (response != null) {
            if (searchMode) {
                // Search mode ends here; its results reach others only through videoCache and
                // RhymeVideos.videoIds.
                return;
            }
            try {
                JSONArray items = response.optJSONArray("items");
                // An empty "items" array means the video was not found; the callback then gets
                // FAIL with no result, as for a failed fetch or a video without a thumbnail.
                if (items != null && items.length() > 0) {

                    // A video response is cached only when it has at least one item.
                    videoCache.put(channelOrId, response);

                    JSONObject snippet = ((JSONObject) items.get(0)).optJSONObject("snippet");
                    String title = "";
                    JSONObject thumbnails = null;
                    JSONObject thumbnail = null;
                    if (snippet != null) {
                        String channelId = snippet.optString("channelId");
                        title = snippet.optString("title", "");
                        thumbnails = snippet.optJSONObject("thumbnails");
                        if (thumbnails != null) {
                            // Picks the thumbnail sizes in the order high, then medium, then
                            // default.
                            thumbnail = thumbnails.optJSONObject("high");
                            if (thumbnail == null) {
                                thumbnail = thumbnails.optJSONObject("medium");
                            }
                            if (thumbnail == null) {
                                thumbnail = thumbnails.optJSONObject("default");
                            }
                        }
                    }

                    if (thumbnail != null) {
                        String thumbnailUrl = thumbnail.optString("url", "");
                        // A thumbnail with no height reports 180.
                        int height = thumbnail.optInt("height", 180);
                        int width = thumbnail.optInt("width", -1);

                        // The result holds the whole thumbnails object, as well as the URL of the
                        // size that was chosen.
                        VideoResult video = new VideoResult(title, thumbnails, thumbnailUrl, height);
                        video.videoId = channelOrId;
                        callback.onResult(AppUtils.LoadState.SUCCESS, video);
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A JSONException while reading the first item also ends here with FAIL; search mode never
        // calls back.
        if (!searchMode) callback.onResult(AppUtils.LoadState.FAIL, null);
    }

    /**
     * Being an inner class, it is created only from a task instance; videoId is set after
     * construction.
     */
    public class VideoResult {
        public String videoId;
        public String title;
        public JSONObject thumbnail;
        public String thumbnailUrl;
        public int height;

        public VideoResult(String title, JSONObject thumbnail, String thumbnailUrl, int height) {
            this.title = title;
            this.height = height;
            this.thumbnail = thumbnail;
            this.thumbnailUrl = thumbnailUrl;
        }
    }


}
