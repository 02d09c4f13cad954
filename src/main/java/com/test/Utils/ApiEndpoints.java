/*
 * Holds the relative paths of the app's server endpoints as mutable static strings. The search
 * paths end in "query=" so that a term can be appended, and the profile path ends in "/" for an
 * appended segment.
 */
package com.test.Utils;

public class ApiEndpoints {
    public static String defaultUrl = "globalrhymes?category=0";
    public static String feedUrl = "api/v1/getfeed";
    public static String videoFeedUrl = "api/v1/getvideofeed";
    public static String signupUrl = "api/v1/signupuser";
    public static String createYoutubeVideoUrl = "api/v1/createyoutubevideo";
    public static String createQuestionUrl = "api/v1/createquestion";
    public static String createAnswerUrl = "api/v1/createanswer";
    public static String postFeedUrl = "api/v1/getpostfeed";
    public static String profileUrl = "api/v1/profile/";
    public static String editProfileUrl = "api/v1/editprofile";
    public static String logoutUrl = "api/v1/logout";
    public static String saveImageUrl = "api/v1/saveimage";
    public static String saveVideoUrl = "api/v1/savevideo";
    public static String saveUserImageUrl = "api/v1/saveuserimage";
    public static String sSearchUrl = "api/v1/ssearch?query=";
    public static String qSearchUrl = "api/v1/qsearch?query=";
    public static String vSearchUrl = "api/v1/vsearch?query=";
    public static String uSearchUrl = "api/v1/usearch?query=";
    public static String authConfigUrl = "api/v1/authconfig";

    static {
        // Runs after the field initializers when the class loads, so any code that reads
        // defaultUrl afterwards gets "api/v1/getvideofeed" rather than its declared value.
        defaultUrl = videoFeedUrl;
    }
}
