/*
 * A Realm-persisted feed post built from a server JSON object with short keys. parseJson fills the
 * scalar fields and the user, and takes the description and image from the first subData entry.
 * For sponsored posts it also builds sub-items: one for the post itself and one for each subData
 * entry. The public get methods delegate to read accessors that return the stored fields as they
 * are. getShareUrl and getScore combine stored values with app-wide settings and session counters.
 */
package com.test.model;

import android.text.TextUtils;

import com.test.Utils.AppSettings;
import com.test.Utils.UserSession;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Post extends RealmObject {
    String shortCode;
    String title;
    String description;
    boolean isSaved;
    boolean isLiked;
    String category;
    boolean isSponsored;
    UserProfile user;
    private long commentCount;
    String videoUrl;
    String imageUrl;
    String thumbnailUrl;
    private String tag;
    long likeCount;
    long clapCount;
    ArrayList<String> images;
    RealmList<String> tagList;
    private String body;
    private String extras;
    long buttonCount;
    ArrayList<SubItem> subItems;

    /**
     * Counts start at zero and subItems starts empty, so a post that is never parsed still returns
     * a list from getSubItems.
     */
    public Post() {
        setSponsored(false);
        setLikeCount(0L);
        setClapCount(0L);
        setButtonCount(0L);
        subItems = new ArrayList<>();
    }

    public Post(JSONObject postJson) {
        setSponsored(false);
        setLikeCount(0L);
        setClapCount(0L);
        setButtonCount(0L);
        subItems = new ArrayList<>();
        parseJson(postJson);
    }

    /**
     * The sponsored flag must be set before parseJson, because parsing reads it to decide whether
     * sub-items are built.
     */
    public Post(JSONObject post, boolean isSponsored) {
        setSponsored(false);
        setLikeCount(0L);
        setClapCount(0L);
        setButtonCount(0L);
        subItems = new ArrayList<>();
        setSponsored(isSponsored);
        parseJson(post);
    }

    private void parseJson(JSONObject response) {
        // Missing string keys come back as empty strings, but video url, body and extras default
        // to null. This lets hasVideo and getExtrasJson tell them apart from a present value.
        // Missing counts default to zero.
        setTitle(response.optString("t"));
        setShortCode(response.optString("id"));
        setSaved(response.optBoolean("saved"));
        setLiked(response.optBoolean("lf"));
        setLikeCount(response.optLong("lc"));
        setClapCount(response.optLong("clapc"));
        setVideoUrl(response.optString("v", null));
        setCommentCount(response.optLong("cc", 0));
        setCategory(response.optString("rt"));
        setTag(response.optString("tag"));
        setBody(response.optString("nativeVideo", null));
        setExtras(response.optString("moreArgs", null));
        setButtonCount(response.optLong("butc", 0));
        // user stays null when the key is absent. If the key holds something other than an object,
        // optJSONObject passes null to the UserProfile constructor.
        if (response.has("user")) {
            setUser(new UserProfile(response.optJSONObject("user")));
        }
        if (response.has("subData")) {
            JSONArray subData = response.optJSONArray("subData");
            if (subData != null) {
                JSONObject subPost = subData.optJSONObject(0);
                if (subPost != null) {
                    setDescription(subPost.optString("des"));
                    setImageUrl(subPost.optString("img"));
                    // The thumbnail field takes the first entry's id value, not its image address.
                    setThumbnailUrl(subPost.optString("id"));
                    // The first sponsored sub-item stands for the post itself: it gets the post
                    // title as its id argument, the short code as its extra, and the post's video
                    // when there is one.
                    if (readSponsored()) {
                        SubItem subItem = new SubItem(readTitle(), null, null, readShortCode());
                        if (readVideoUrl() != null) {
                            subItem.videoUrl = readVideoUrl();
                        }

                        subItems.add(subItem);
                    }

                    // Walks every entry, including the first one read above, so images gets each
                    // non-empty img in order. For example, three entries with images give three
                    // images, and hasMultipleImages returns true.
                    for (int itemIndex = 0; itemIndex < subData.length(); itemIndex++) {
                        JSONObject subItemJson = subData.optJSONObject(itemIndex);
                        String img = subItemJson.optString("img");
                        if (!TextUtils.isEmpty(img)) {
                            if (images == null)
                                images = new ArrayList<>();
                            images.add(img);
                        }
                        if (readSponsored()) {
                            // Each entry's sub-item carries the entry's des as text and its id as
                            // extra, and isVideo is set true for every entry.
                            SubItem subItem = new SubItem(null, subItemJson.optString("des"), null, subItemJson.optString("id", null));
                            subItem.imageUrl = img;
                            subItem.isVideo = true;
                            subItems.add(subItem);
                        }
                    }
                }
            }
        }
    }

    public String getBody() {
        return readBody();
    }

    /**
     * Returns null both when no extras are stored and when they do not parse as JSON.
     */
    public JSONObject getExtrasJson() {
        JSONObject extras = null;
        if (!TextUtils.isEmpty(readExtras())) {
            try {
                extras = new JSONObject(readExtras());
            } catch (JSONException e) {
            }
        }
        return extras;
    }

    public long getScore() {
        // Adds the session's local counter for this short code to the server clap count; for
        // example, 10 claps plus 2 local gives 12.
        return readClapCount() + UserSession.getCounter(readShortCode());
    }

    public ArrayList<SubItem> getSubItems() {
        return subItems;
    }

    public String getVideoUrl() {
        return readVideoUrl();
    }

    public String getImageUrl() {
        return readImageUrl();
    }

    public String getDescription() {
        return readDescription();
    }

    public String getTitle() {
        return readTitle();
    }

    public String getShortCode() {
        return readShortCode();
    }

    public UserProfile getUser() {
        return readUser();
    }

    public long getButtonCount() {
        return readButtonCount();
    }

    public boolean hasMultipleImages() {
        // True only with two or more images; a single image or none gives false.
        return images != null && images.size() > 1;
    }

    public boolean hasVideo() {
        return !TextUtils.isEmpty(readVideoUrl());
    }

    public String getCategory() {
        return readCategory();
    }

    public boolean isSaved() {
        return readSaved();
    }

    public boolean isLiked() {
        return readLiked();
    }

    public ArrayList<String> getImages() {
        return images;
    }

    public long getCommentCount() {
        return readCommentCount();
    }


    public String getShareUrl() {
        StringBuilder shareUrlBuilder = new StringBuilder();
        // The link has no scheme; a language parameter is added only when a language is set.
        shareUrlBuilder.append("www.app-share.example/short/");
        // A null short code is appended as the text "null".
        shareUrlBuilder.append(readShortCode());
        // For example, with short code abc and language en, the result ends in /short/abc?lang=en.
        if (AppSettings.getLanguage() != null) {
            shareUrlBuilder.append("?lang=");
            shareUrlBuilder.append(AppSettings.getLanguage());
        }
        return shareUrlBuilder.toString();
    }

    public String getTag() {
        return readTag();
    }

    /**
     * The read accessors from here on return raw fields; the public get methods above delegate to
     * them.
     */
    public boolean readSponsored() {
        return isSponsored;
    }

    public long readCommentCount() {
        return commentCount;
    }

    public String readTag() {
        return tag;
    }

    public String readBody() {
        return body;
    }

    public String readExtras() {
        return extras;
    }

    public long readLikeCount() {
        return likeCount;
    }

    public long readClapCount() {
        return clapCount;
    }

    public long readButtonCount() {
        return buttonCount;
    }

    public String readVideoUrl() {
        return videoUrl;
    }

    /**
     * Returns a raw RealmList, so callers must cast its elements.
     */
    public RealmList readTagList() {
        return tagList;
    }

    public String readThumbnailUrl() {
        return thumbnailUrl;
    }

    public String readImageUrl() {
        return imageUrl;
    }

    public UserProfile readUser() {
        return user;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    public void setUser(UserProfile userProfile) {
        this.user = userProfile;
    }

    public void setTagList(RealmList tagList) {
        this.tagList = tagList;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }


    public void setSaved(boolean saved) {
        this.isSaved = saved;
    }

    public void setLikeCount(long likeCount) {
        this.likeCount = likeCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLiked(boolean liked) {
        this.isLiked = liked;
    }

    public void setClapCount(long clapCount) {
        this.clapCount = clapCount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSponsored(boolean sponsored) {
        this.isSponsored = sponsored;
    }

    public void setButtonCount(long buttonCount) {
        this.buttonCount = buttonCount;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String readShortCode() {
        return shortCode;
    }

    public String readTitle() {
        return title;
    }

    public String readDescription() {
        return description;
    }

    public boolean readSaved() {
        return isSaved;
    }

    public boolean readLiked() {
        return isLiked;
    }

    public String readCategory() {
        return category;
    }
}
