/*
 * String constants used as tags for log output, such as apiTag, which UserSession uses when
 * logging login responses.
 */
package com.test.Utils;

/**
 * Log tags used in the application.
 * */
public class LogTags {
    
    public static String listAdapterTag = "universal-list-adapter";
    public static String listViewTag = "universal-list-view";
    public static String commentsTag = "comments";
    public static String rateUsTag = "rate_us";
    public static String apiTag = "api";
    public static String deepLinkTag = "deep-link";
}
