/*
 * Holds one comment parsed from a JSON object, with counters and flags that can be changed
 * afterwards. It also decides from the signed-in session whether the current user may edit the
 * comment.
 */
package com.test.model;

import org.json.JSONObject;

public class Comment {
    private long createdAt;
    private long userCount;
    private String id;
    private String text;
    private UserProfile user;
    private boolean userFlagged;
    private boolean approved;
    private boolean isAd;

    /**
     * Null input leaves every field at its default: id, text and user null, counts zero, flags
     * false. For a non-null object, missing keys fall back to optString's empty string, zero and
     * false.
     */
    public Comment(JSONObject json) {
        if(json==null)
            return;
        id = json.optString("id");
        text = json.optString("comment");
        createdAt = json.optLong("ct",0);
        user = UserProfile.fromJson(json.optJSONObject("user"));
        userCount = json.optLong("uc",0);
        userFlagged = json.optBoolean("uf");
        approved = json.optBoolean("isApproved");
        isAd = json.optBoolean("ad",false);
    }

    /**
     * Returns null for null input, whereas the constructor would build an empty Comment.
     */
    public static Comment fromJson(JSONObject json){
        if(json==null)
            return null;
        return new Comment(json);
    }

    public void setUserFlagged(boolean userFlagged) {
        this.userFlagged = userFlagged;
    }

    public boolean isApproved() {
        return approved;
    }

    public boolean isAd(){
        return isAd;
    }

    public boolean isUserFlagged() {
        return userFlagged;
    }

    public long getUserCount() {
        return userCount;
    }

    public UserProfile getUser() {
        return user;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getText() {
        return text;
    }

    public String getId() {
        return id;
    }

    /**
     * The signed-in user may edit or delete the comment when it is theirs, or when they are a
     * curator or an expert.
     */
    public boolean isEditable() {
        UserProfile current = com.test.Utils.UserSession.getCurrentUser();
        if (current == null) return false;
        // Ownership is matched by user id with equals, so two profile objects with the same id
        // count as the same user. A comment without a user is editable only by curators and
        // experts.
        return (user != null && current.getUserId() != null && current.getUserId().equals(user.getUserId()))
                || current.isCurator() || current.isExpert();
    }

    public void incrementUserCount() {
        // The count changes locally only; nothing in this class sends the new value anywhere.
        userCount+=1;
    }

    public void decrementUserCount() {
        userCount-=1;
    }
}
