/*
 * Holds app-wide settings as static fields with built-in defaults, and overwrites them from a
 * server reply. fetchRemoteConfig posts an empty JSON body to the auth config endpoint. On a
 * usable reply whose "msc" is "700", it reads optional sections of "data" and copies their values
 * into these fields, QuizStateManager and InterstitialAdManager. A section that is absent leaves
 * the current values in place, so readers see the defaults until a reply arrives. EventBus
 * listeners learn of new UI texts through UI_RULES_UPDATED.
 */
package com.test.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import com.test.Utils.events.EventBus;
import com.test.manager.QuizStateManager;
import com.test.model.InterstitialAdManager;

public class AppConfig {
    /**
     * Stays true unless a reply carries create_content_rules; a missing login_r key in that
     * section also yields true.
     */
    public static boolean loginRequired = true;
    public static boolean rhymeLoginEnabled;
    public static String shortText = "Hi, Share something today";
    public static String questionText;
    public static String inviteTip;

    public static boolean showAnon;
    public static boolean showAnonEveryone;
    /**
     * Kept when create_content_rules has no anon_uid key, because the current value is passed as
     * the fallback.
     */
    public static String anonUid = "592f6cf7d64ee37d8d9edfcb";


    public static void fetchRemoteConfig() {
        ApiClient.enqueuePost(0, ApiEndpoints.authConfigUrl, new JSONObject(), null, new ApiClient.ResponseCallback() {
            @Override
            public void onSuccess(int code, String responseString) {
                // A null or empty body is treated the same way as a body that is not valid JSON.
                boolean failed = responseString == null || responseString.equals("");
                JSONObject respObj = null;

                if (!failed) {
                    try {
                        respObj = new JSONObject(responseString);
                    } catch (JSONException e) {
                        failed = true;
                    }
                }
                if (failed) {
                    handleFailure();
                    return;
                }
                // optString gives "" for a missing key, so a reply without msc also stops here.
                // This path returns without calling handleFailure and changes no field.
                if (!respObj.optString("msc").equals("700")) {
                    return;
                }
                JSONObject dataObj = respObj.optJSONObject("data");
                if (dataObj == null) {
                    return;
                }
                if (dataObj.has("rhyme_down_rules")) {
                    rhymeLoginEnabled = dataObj.optJSONObject("rhyme_down_rules").optBoolean("login_r", false);
                }
                if (dataObj.has("quiz_rules")) {
                    JSONObject quizRules = dataObj.optJSONObject("quiz_rules");
                    QuizStateManager.nextShowLabel = quizRules.optString("next_game", "");
                    QuizStateManager.priceLabel = quizRules.optString("price_text", "₹ 1000");
                    // The "price" value is stored through setQuizAmount, and 250 is used when the
                    // key is absent.
                    QuizStateManager.getInstance().setQuizAmount((long) quizRules.optInt("price", 250));
                }
                if (dataObj.has("create_content_rules")) {
                    JSONObject contentRules = dataObj.optJSONObject("create_content_rules");
                    loginRequired = contentRules.optBoolean("login_r", true);
                    anonUid = contentRules.optString("anon_uid", anonUid);
                }
                if (dataObj.has("ads_rules")) {
                    // Three keys of ads_rules set the ad manager's isShown, isEnabled and counter,
                    // falling back to false, false and 0 when a key is missing.
                    InterstitialAdManager.isShown = dataObj.optJSONObject("ads_rules").optBoolean("show_ads_article", false);
                    InterstitialAdManager.isEnabled = dataObj.optJSONObject("ads_rules").optBoolean("show_ads_article_mid", false);
                    InterstitialAdManager.counter = dataObj.optJSONObject("ads_rules").optInt("show_ads_start_video", 0);
                }
                if (dataObj.has("ui_rules")) {
                    // The has checks keep the current texts when a key is absent, so shortText
                    // keeps its default greeting.
                    if (dataObj.optJSONObject("ui_rules").has("short_t_text")) {
                        shortText = dataObj.optJSONObject("ui_rules").optString("short_t_text", null);
                    }
                    if (dataObj.optJSONObject("ui_rules").has("question_b_text")) {
                        questionText = dataObj.optJSONObject("ui_rules").optString("question_b_text", null);
                    }
                    // Posted after both texts are assigned, so subscribers read the new values. It
                    // fires whenever ui_rules exists, even if neither key was present.
                    EventBus.getInstance().post(EventCodes.UI_RULES_UPDATED);
                }
                if (dataObj.has("invite_rules")) {
                    if (dataObj.optJSONObject("invite_rules").has("inv_tip")) {
                        inviteTip = dataObj.optJSONObject("invite_rules").optString("inv_tip", null);
                    }
                }
                // Both flags fall back to false when anon_rules exists but lacks a key.
                if (dataObj.has("anon_rules")) {
                    JSONObject anonRules = dataObj.optJSONObject("anon_rules");
                    showAnon = anonRules.optBoolean("show_anon", false);
                    showAnonEveryone = anonRules.optBoolean("show_anon_everyone", false);
                }
            }

            // A network error leaves every field as it was.
            @Override
            public void onError(int errorCode, Exception error) {

            }
        });
    }

    /**
     * Reached only from the success callback, when the body is empty or not JSON.
     */
    static void handleFailure() {
        logFailure();
    }

    private static void logFailure() {

    }
}
