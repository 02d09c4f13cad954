// Stand-in for a missing part of the image editor library (com.xinlan.imageeditlibrary), which no registry here serves:
// one sticker category: its name, the icon shown for it and the folder its stickers are in.
package com.xinlan.imageeditlibrary.editimage.model;

/**
 * Immutable. path is relative to the asset root, e.g. "stickers/shapes", while iconUrl is a full
 * asset URI.
 */
public class StickerTypeItem {

    private final String text;
    private final String iconUrl;
    private final String path;

    public StickerTypeItem(String text, String iconUrl, String path) {
        this.text = text;
        this.iconUrl = iconUrl;
        this.path = path;
    }

    public String getText() {
        return text;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getPath() {
        return path;
    }
}
