/*
 * Wraps the SharedPreferences from AppUtils.getPreferences with typed helpers: a string set of
 * feedback ids, a flag for invited friends, plain int and boolean values, and an offline store
 * kept as one JSON string shaped like {"block":[...]}. Adding and removing offline objects both go
 * through updateOfflineBlock, which reads the stored string, edits the array and writes the whole
 * string back. The set and JSON writes use commit, which writes before returning, while the plain
 * values and the flag use apply, which returns at once.
 */
package com.test.Utils;

import android.content.SharedPreferences;
import android.os.Build;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPrefs {

    public static String appId = "YOUR_APP_ID";

    private static String feedbackIdsKey = "feedback_ids";
    private static String offlineIdsKey = "offline_ids_array";
    private static String invitedFbFriendsKey = "invited_fb_friends";
    /**
     * Returns a new empty set when the key is absent; the stored set itself must not be changed by
     * callers, which is why addFeedbackId copies it.
     */
    public static Set<String> getFeedbackIds()
    {
        return getPrefs().getStringSet(feedbackIdsKey, new HashSet<String>());
    }

    /**
     * Rewrites the whole set with id added; adding an id that is already present leaves the stored
     * set unchanged, since it is a HashSet.
     */
    public static void addFeedbackId(String id)
    {
        SharedPreferences prefs = AppUtils.getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // copy, the set returned by getStringSet must not be modified
        Set<String> feedbackIds = new HashSet<>(getFeedbackIds());
        // The remove and the put in one edit still leave the new set stored, because an editor
        // applies all removals before any puts on commit.
        editor.remove(feedbackIdsKey);
        feedbackIds.add(id);
        editor.putStringSet(feedbackIdsKey, feedbackIds);
        editor.commit();
    }

    public static void clearFeedbackIds()
    {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.remove(feedbackIdsKey);
        editor.commit();
    }

    /**
     * saveInt, saveBoolean and storeBoolean write one value asynchronously with apply; saveBoolean
     * and storeBoolean do the same thing.
     */
    public static void saveInt(String key, int value) {
        SharedPreferences.Editor editor = AppUtils.getPreferences().edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void saveBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = AppUtils.getPreferences().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue)
    {
        return  getPrefs().getBoolean(key, defaultValue);
    }

    public static SharedPreferences getPrefs()
    {
        return AppUtils.getPreferences();
    }

    public static void storeBoolean(String key, boolean value)
    {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Sets the flag that isFbFriendsInvited reads; it defaults to false until this runs.
     */
    public static void markFbFriendsInvited()
    {
        SharedPreferences.Editor editor = AppUtils.getPreferences().edit();
        editor.putBoolean(invitedFbFriendsKey, true);
        editor.apply();
    }

    public static boolean isFbFriendsInvited()
    {
        return AppUtils.getPreferences().getBoolean(invitedFbFriendsKey, false);
    }

    /**
     * Returns an empty string when nothing is stored yet; updateOfflineBlock cannot parse that and
     * starts from a new object.
     */
    public static String getOfflineIds()
    {
        return getPrefs().getString(offlineIdsKey, "");
    }

    /**
     * Appends the object to the stored array; the tag argument plays no part in the update.
     */
    public static void addOfflineObject(String tag, JSONObject object)
    {
        updateOfflineBlock(object, true);
    }

    // adds the object to, or removes it by "id" from, the stored "block" array
    private static void updateOfflineBlock(JSONObject object, boolean isAdd) {
        // A parse failure and a missing "block" key both fall back to an empty array, so a stored
        // string that cannot be read is replaced by a fresh {"block":[...]} on the next write.
        SharedPreferences.Editor editor = AppUtils.getPreferences().edit();
        String idsObject = getOfflineIds();
        JSONObject offlineObjArrays = null;
        JSONArray postArray = null;
        try {
            offlineObjArrays = new JSONObject(idsObject);
            postArray = offlineObjArrays.optJSONArray("block");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (offlineObjArrays == null) {
            offlineObjArrays = new JSONObject();
            postArray = new JSONArray();
        }
        if (postArray == null) {
            postArray = new JSONArray();
        }
        // Removal matches entries by their "id" string. On KitKat and later, where
        // JSONArray.remove exists, only the first match is removed in place; on older versions a
        // new array keeps every entry that does not match. Example: with
        // [{id:"a"},{id:"b"},{id:"a"}], removing {id:"a"} leaves [{id:"b"},{id:"a"}] on the first
        // path and [{id:"b"}] on the second.
        if (!isAdd) {
            int length = postArray.length();
            JSONArray newFilteredArray = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject jsonObject = (JSONObject) postArray.get(i);
                        String post_id = jsonObject.optString("id");
                        String match_post = object.optString("id");
                        if (post_id.equals(match_post)) {
                            // Stopping after one removal also keeps the loop from reading the
                            // shifted indices.
                            postArray.remove(i);
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                }
            } else {
                newFilteredArray = new JSONArray();
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject jsonObject = (JSONObject) postArray.get(i);
                        String post_id = jsonObject.optString("id");
                        String match_post = object.optString("id");
                        if (!post_id.equals(match_post)) {
                            newFilteredArray.put(jsonObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break;
                    }
                }
                postArray = newFilteredArray;
            }
        } else {
            try {
                // Marks the entry before it is appended; the caller's own JSONObject is changed,
                // since the same reference is stored.
                object.put("offline", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            postArray.put(object);
        }
        try {
            // The whole JSON string is written again on every add or remove, so the work grows
            // with the number of stored objects.
            offlineObjArrays.put("block", postArray);
            editor.remove(offlineIdsKey);
            String final_str = offlineObjArrays.toString();
            editor.putString(offlineIdsKey, final_str);
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void removeOfflineObject(String tag, JSONObject object)
    {
        updateOfflineBlock(object, false);
    }
}
