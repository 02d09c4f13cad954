// Stand-in for the error-reporting library that the app names com.reporting.errors, which no
// registry here serves. Reported exceptions go to the crash reporter (Crashlytics.logException)
// and so to the Android log; nothing is uploaded.
package com.reporting.errors;

import com.crashlytics.android.Crashlytics;

public class ErrorReporter {

    public static void report(Exception exception) {
        Crashlytics.logException(exception);
    }
}
