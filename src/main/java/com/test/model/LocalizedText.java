/*
 * Holds four maps from language code to text and picks the entry for the app's current language,
 * falling back to English. Quiz code stores a question here: the title map holds the question, and
 * the other three hold options A to C. The public fields carry the ids, the right answer and the
 * position. The quiz-named getters return the same maps and fields under other names.
 */
package com.test.model;

import com.test.Utils.AppSettings;
import com.test.manager.QuizStateManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class LocalizedText  {
    Map<String, String> titleMap;
    Map<String, String> bodyMap;
    Map<String, String> buttonMap;
    Map<String, String> captionMap;
    // The public fields go into the live database under their own names with the object, so they
    // keep them: imageUrl holds the question id, screenId the quiz id, startTime the number of the
    // right option ("ra") and endTime the question's place in the quiz ("seq").
    public String imageUrl;
    public String screenId;
    public int startTime;
    public int endTime;

    public LocalizedText() {
    }

    /**
     * Keeps the given maps by reference. The long answer index and sequence are cast to int, so
     * values beyond the int range wrap.
     */
    public LocalizedText(Map<String, String> titleMap, Map<String, String> bodyMap, Map<String, String> buttonMap, Map<String, String> captionMap, String imageUrl, long answerIndex, long sequence, String screenId) {
        this.titleMap = titleMap;
        this.bodyMap = bodyMap;
        this.buttonMap = buttonMap;
        this.captionMap = captionMap;
        this.imageUrl = imageUrl;
        this.startTime = (int) answerIndex;
        this.endTime = (int) sequence;
        this.screenId = screenId;
    }

    /**
     * Converts each JSON object to a map, so none may be null. screenId takes whatever quiz id
     * QuizStateManager holds at the moment of construction.
     */
    public LocalizedText(JSONObject titleObject, JSONObject bodyObject, JSONObject buttonObject, JSONObject captionObject, String imageUrl, int answerIndex, int sequence) {
        titleMap = toMap(titleObject);
        bodyMap = toMap(bodyObject);
        buttonMap = toMap(buttonObject);
        captionMap = toMap(captionObject);
        this.imageUrl = imageUrl;
        this.startTime = answerIndex;
        this.endTime = sequence;
        screenId = QuizStateManager.getInstance().getQuizId();
    }

    /**
     * Copies each key with its value as text, so numbers become strings; for example, {"en":5}
     * gives en mapped to "5". A null object throws NullPointerException on keys().
     */
    public static Map<String, String> toMap(JSONObject object) {
        Map<String, String> map = new HashMap<String, String>();

        Iterator keys = object.keys();
        while (keys.hasNext()) {

            String key = (String) keys.next();
            String value = object.optString(key);

            map.put(key, value);
        }

        return map;

    }

    // The names under which the live database stores a question and QuizFragment reads it back.
    public Map<String, String> getQuestionTask() {
        // Returns the stored map itself, so changes made through it change this object.
        return titleMap;
    }

    public Map<String, String> getOptionA() {
        return bodyMap;
    }

    public Map<String, String> getOptionB() {
        return buttonMap;
    }

    public Map<String, String> getOptionC() {
        return captionMap;
    }

    public String getQuestionId() {
        return imageUrl;
    }

    public int getRa() {
        return startTime;
    }

    public int getSeq() {
        return endTime;
    }

    public String getQuizId() {
        return screenId;
    }

    public String getTitle() {
        // A null value from AppSettings.getLanguage is treated as "en"; every getter below
        // repeats this fallback.
        String language = AppSettings.getLanguage();
        if (language == null) {
            language = "en";
        }
        String title;
        // If neither the current language nor "en" is in the map, the result is null. For example,
        // language "fr" with a map holding only "de" returns null.
        if (titleMap.containsKey(language)) {
            title = titleMap.get(language);
        } else {
            title = titleMap.get("en");
        }
        return title;
    }

    /**
     * Same lookup as getTitle, over the body map that getOptionA returns.
     */
    public String getBody() {
        String language = AppSettings.getLanguage();
        if (language == null) {
            language = "en";
        }
        String body;
        if (bodyMap.containsKey(language)) {
            body = bodyMap.get(language);
        } else {
            body = bodyMap.get("en");
        }
        return body;
    }

    /**
     * Same lookup, over the map that getOptionB returns.
     */
    public String getButton() {
        String language = AppSettings.getLanguage();
        if (language == null) {
            language = "en";
        }
        String button;
        if (buttonMap.containsKey(language)) {
            button = buttonMap.get(language);
        } else {
            button = buttonMap.get("en");
        }
        return button;
    }

    /**
     * Same lookup, over the map that getOptionC returns.
     */
    public String getCaption() {
        String language = AppSettings.getLanguage();
        if (language == null) {
            language = "en";
        }
        String caption;
        if (captionMap.containsKey(language)) {
            caption = captionMap.get(language);
        } else {
            caption = captionMap.get("en");
        }
        return caption;
    }
}
