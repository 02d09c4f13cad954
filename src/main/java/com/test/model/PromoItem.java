/*
 * A promotional entry parsed from JSON with remote image and video addresses, plus local file
 * paths derived from its id. It can check whether those local files exist and can write its remote
 * fields back to JSON. Lock state is split between a plain locked flag and an enabled flag stored
 * as a numeric marker.
 */
package com.test.model;

import com.test.Utils.FileDownloader;

import org.json.JSONException;
import org.json.JSONObject;

public class PromoItem {
    public String videoUrl;
    public String localVideoPath;
    public String imageUrl;
    public String localImagePath;
    public String id;
    public String title;
    public boolean isInApp = false;
    private boolean isLocked = false;
    /**
     * Holds -1 until the JSON sets ilif to true, then equals lockedValue; isLockEnabled and toJson
     * compare against it.
     */
    private int lockFlag = -1;
    private static int lockedValue = 1;

    public PromoItem(JSONObject object) {
        id = object.optString("id");
        imageUrl = object.optString("imgurl");
        videoUrl = object.optString("v_url");
        title = object.optString("t");
        isInApp = object.optBoolean("isInApp");
        localImagePath = FileDownloader.getVideoPath(id);
        localVideoPath = FileDownloader.getStickerPath(id);
        // Both lock keys default to false when absent.
        isLocked = object.optBoolean("il", false);
        boolean lockEnabled = object.optBoolean("ilif", false);
        if (lockEnabled) {
            lockFlag = lockedValue;
        }
    }

    public boolean isLocked() {
        return isLocked;
    }

    public boolean isLockEnabled() {
        return lockFlag == lockedValue;
    }

    public int getPriority() {
        if (isInApp) {
            if (id.equals("jonny_jonny")) {
                return -1;
            } else if (id.equals("a_for_apple")) {

                return -1;
            }
        }


        return -1;
    }

    public String getTag() {
        if (isInApp) {
            if (id.equals("jonny_jonny")) {
                return "";
            } else if (id.equals("a_for_apple")) {
                return "";
            }
        }


        return "";
    }

    public boolean hasLocalVideo() {
        return FileDownloader.fileExists(localVideoPath);
    }

    public boolean hasLocalImage() {
        return FileDownloader.fileExists(localImagePath);
    }

    /**
     * Writes only id, imgurl, v_url, il, t and ilif; isInApp and the local paths are left out.
     * Feeding the result back to the constructor therefore gives isInApp false and derives the
     * paths from the id again.
     */
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("id", id);
            object.put("imgurl", imageUrl);
            object.put("v_url", videoUrl);
            object.put("il", isLocked);
            object.put("t", title);
            object.put("ilif", lockFlag == lockedValue);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
