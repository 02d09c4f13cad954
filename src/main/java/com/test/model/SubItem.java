/*
 * A mutable display item with public fields; the constructor sets only id, text, tag and extra.
 */
package com.test.model;

import org.json.JSONObject;

public class SubItem {
    public String tag;
    public String videoUrl;
    public String imageUrl;
    public String text;
    public String title;
    public String id;
    public String extra;
    public String link;
    public boolean isVideo;
    public boolean isSelected = false;
    public JSONObject json;

    public SubItem(String id, String text, String tag, String extra) {
        this.id = id;
        this.text = text;
        this.tag = tag;
        this.extra = extra;
    }

    public SubItem() {

    }

    /**
     * Only null counts as having no link; an empty string still returns true.
     */
    public boolean hasLink() {
        return link != null;
    }

    public void setText(String text) {
        this.text = text;
    }
}
