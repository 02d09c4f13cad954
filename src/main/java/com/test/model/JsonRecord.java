/*
 * Stores one JSON object as text in Realm, together with a label, a key and a timestamp, and
 * parses it back on demand.
 */
package com.test.model;

import io.realm.RealmObject;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRecord extends RealmObject {
    String label;
    String json;
    String key;
    long timestamp;

    public JsonRecord() {
        setTimestamp(0L);
    }

    /**
     * json must be non-null, since its toString is called. The timestamp is first set to zero and
     * then to the given value.
     */
    public JsonRecord(JSONObject json, String label,String key,long timestamp) {
        setTimestamp(0L);
        setLabel(label);
        setJson(json.toString());
        setKey(key);
        setTimestamp(timestamp);
    }

    /**
     * Returns null when the stored text is not valid JSON; the error is only printed.
     */
    public JSONObject toJson() {
        try {
            return new JSONObject(getJson());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getJson() {
        return this.json;
    }
}
