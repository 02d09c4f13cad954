/*
 * Holds one user's profile as a Realm-stored object, filled from a server JSON object whose keys
 * often differ from the field names, for example "bal" goes into balance and "ps_bg" into
 * profileBg. The JSON constructor reads every key with the opt methods, so missing keys give
 * defaults instead of exceptions. Only the first entry of the "chrn" array supplies the child
 * fields. fromJson wraps that constructor with a null check, and toJson writes five fields back
 * under the same keys the constructor reads. Most getters return the stored field, while getName
 * formats the name and getProfileUrl builds a link from userId.
 */
package com.test.model;

import io.realm.RealmObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends RealmObject{
    private String userId;

    private String email;

    private String fbId;

    private int credits;

    private String tag;

    private String name;

    private String gender;

    private String achText;

    private String about;

    private String blog;

    private String ut;

    private String badgeUrl;

    private long tviews;

    private long sc;

    private String image;

    private String referCode;

    private long referredCount;

    private String note;

    private int balance;

    private int lifeCount;

    private int pregnancyWeek;

    private String profileBg;

    private String childGender;
    private String childName;
    private long childDob;
    private String childDobString;
    public String childId;
    private boolean isCurator;
    private boolean isExpert;
    private long pv;
    private boolean canAddButton;
    private String handle;

    /**
     * Realm creates instances through a public no-argument constructor, and this one sets the same
     * defaults the JSON constructor starts from.
     */
    public UserProfile() {
        this.isCurator = false;
        this.isExpert = false;
        pv = 0;
    }

    public UserProfile(JSONObject jsonObject){
        this.isCurator = false;
        this.isExpert = false;
        pv = 0;

        // optString without a fallback yields an empty string for a missing key, so name, gender,
        // image, email and the other such fields are never left null here. achText, badgeUrl and
        // profileBg pass null as the fallback and stay null when absent.
        this.canAddButton = jsonObject.optBoolean("canAddButton");
        this.setName(jsonObject.optString("name"));
        this.gender = jsonObject.optString("gender");
        this.image = jsonObject.optString("image");
        this.email = jsonObject.optString("email");
        this.userId = jsonObject.optString("id");
        this.fbId = jsonObject.optString("fb_id");
        this.isCurator = jsonObject.optBoolean("is_curator", false);
        this.isExpert = jsonObject.optBoolean("is_expert",  false);
        this.about = jsonObject.optString("about");
        this.achText = jsonObject.optString("ach_text", null);
        this.credits = jsonObject.optInt("credits",  0);
        this.ut = jsonObject.optString("ut");
        // optLong and optInt without a fallback return 0 for a missing key, so pv, sc and
        // referredCount keep the same zero the defaults gave.
        this.pv = jsonObject.optLong("pv");
        this.tag = jsonObject.optString("tag");
        this.blog = jsonObject.optString("blog");
        this.badgeUrl = jsonObject.optString("badgeurl", null);
        this.tviews = jsonObject.optLong("tviews", 0);
        this.setSc(jsonObject.optLong("sc"));
        this.referCode = jsonObject.optString("refer_code");
        this.referredCount = jsonObject.optLong("refered_count");
        this.balance = jsonObject.optInt("bal", 0);
        this.setLifeCount(jsonObject.optInt("life_count",  0));
        this.profileBg = jsonObject.optString("ps_bg", null);
        // The has check leaves handle null when the key is absent, unlike name, which becomes an
        // empty string.
        if(jsonObject.has("handle")) {
            this.handle = jsonObject.optString("handle", null);
        }
        // pregnancyWeek keeps the int default 0 when the key is missing.
        if (jsonObject.has("pregnancyWeek"))
            this.pregnancyWeek = jsonObject.optInt("pregnancyWeek");
        // only the first child of the list is kept
        JSONArray children = jsonObject.optJSONArray("chrn");
        // An absent or empty array leaves every child string field null and childDob at 0.
        if(children!=null && children.length()>0) {
            JSONObject child = children.optJSONObject(0);
            this.childGender = child.optString("gender");
            this.childName = child.optString("name");
            this.childId = child.optString("id");
            // childDobString stays null without "dob_string", while childDob falls back to 0 when
            // "dob" is missing.
            if (child.has("dob_string")) {
                this.childDobString = child.optString("dob_string");
            }
            this.childDob = child.optLong("dob");
        }
    }

    /**
     * Null input gives null rather than a profile with all defaults.
     */
    public static UserProfile fromJson(JSONObject jsonObject) {
        if(jsonObject==null) return null;
        return new UserProfile(jsonObject);
    }

    /**
     * The five keys match those the JSON constructor reads, so the result can be fed back to
     * fromJson for these fields, and name goes out already formatted by getName. A null value,
     * such as handle when the source had no "handle" key, leaves that key out. A JSONException is
     * logged and the object built so far is returned.
     */
    public static JSONObject toJson(UserProfile currentUser) {
        JSONObject result = new JSONObject();

        try {
            result.put("handle", currentUser.getHandle());
            result.put("name", currentUser.getName());
            result.put("gender", currentUser.getGender());
            result.put("image", currentUser.getImage());
            result.put("id", currentUser.getUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    public int getBalance() {
        return balance;
    }

    public int getLifeCount() { return lifeCount; }

    public boolean isCanAddButton(){
        return canAddButton;
    }


    public String getHandle() {
        return handle;
    }

    public String getProfileBg() {
        return profileBg;
    }

    public void setLifeCount(int lifeCount) { this.lifeCount = lifeCount; }

    /**
     * Stores the name unformatted, and formatting happens on every read in getName.
     */
    public void setName(String name) {
        this.name = name;
    }



    public boolean isCurator(){
        return isCurator;
    }

    public String getReferCode(){
        return referCode;
   }

    public String getAchText() {
        return achText;
    }


    public long getSc() {
        return sc;
    }


    public long getTviews() {
        return tviews;
    }

    /**
     * Private, so sc can only be set from the JSON constructor.
     */
    private void setSc(long sc) {
        this.sc = sc;
    }

    public boolean isExpert(){
        return isExpert;
    }

    public long getPv(){
        return pv;
    }


    /**
     * Formats on each call, so the raw name passed to setName is never returned directly.
     */
    public String getName() {
        return com.test.Utils.text.TextFormatter.format(name);
    }

    public String getGender() {
        return gender;
    }

    public String getImage() {
        return image;
    }

    public String getEmail(){
        return email;
    }

    public String getUserId() {
        return userId;
    }

    public String getFbId(){
        return fbId;
    }


    public int getPregnancyWeek() {
        return pregnancyWeek;
    }

    public String getAbout(){
        return about;
    }
    public String getChildGender(){
        return childGender;
    }


    public String getUt() {
        return ut;
    }

    public int getCredits(){
        return credits;
    }

    public String getBadgeUrl(){
        return badgeUrl;
    }

    /**
     * Built from userId on each call, so userId "42" gives the fixed profile prefix followed by
     * 42, and a null userId is appended as the text "null".
     */
    public String getProfileUrl(){
        return new StringBuffer("www.community.example/profile/").append(userId).toString();
    }

    public String getChildDobString(){
        return childDobString;
    }

    public String getChildName(){
        return childName;
    }

    public String getBlog(){
        return blog;
    }


    public String getNote() {
        return note;
    }

    public long getReferredCount() {
        return referredCount;
    }

}
