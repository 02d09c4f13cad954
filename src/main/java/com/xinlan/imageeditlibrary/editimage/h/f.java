// Stand-in for a missing part of the image editor library (com.xinlan.imageeditlibrary), which no registry here serves:
// the editor's own language setting, which the app sets with its locale code (names as the app
// calls them).
package com.xinlan.imageeditlibrary.editimage.h;

public class f {

    /**
     * Stays "en" until the app passes a non-empty code.
     */
    private static volatile String languageCode = "en";

    public static void a(String localeCode) {
        // A null or empty code is ignored and the previous code is kept.
        if (localeCode != null && !localeCode.isEmpty()) {
            languageCode = localeCode;
        }
    }
}
