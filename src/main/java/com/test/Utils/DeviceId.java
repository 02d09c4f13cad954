/*
 * Reads the device's Android id on every call and stores the latest value in a static field. A
 * well-known shared value and a null id are filtered out, and read errors are reported to
 * Crashlytics.
 */
package com.test.Utils;

import android.provider.Settings;

public class DeviceId {
    private static String deviceId;


    public static String getDeviceId() {
        deviceId = readAndroidId();
        return deviceId;
    }

    /**
     * Both the filtered case and a failure produce the text "null", because appending a null
     * String writes that word.
     */
    private static String readAndroidId() {
        final StringBuilder builder = new StringBuilder();
        try {
            String androidId = Settings.Secure.getString(FragmentNavigator.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            // This value is shared by many devices, so it is not treated as an id
            builder.append(("9774d56d682e549c".equals(androidId) || androidId == null) ? null : androidId);
        } catch (Exception e) {
            com.crashlytics.android.Crashlytics.logException(e);
            builder.append("null");
        }
        return builder.toString();
    }
}
