// Stand-in for a missing part of the image editor library (com.xinlan.imageeditlibrary), which no registry here serves:
// the hook through which the app fetches a URL for the editor and hands back the reply or the
// error (names as the app calls them).
package com.xinlan.imageeditlibrary.editimage.h;

public class i {

    /** Receives the reply to one fetch. */
    public interface a {
        /**
         * Each fetch gets one of these two calls: the reply, or the error.
         */
        void a(int type, String response);

        void a(int type, Exception error);
    }

    /** Fetches a URL; registered by the app. */
    public interface b {
        void a(String url, a callback);
    }

    /**
     * volatile so a fetcher registered on one thread is seen on others.
     */
    private static volatile b fetcher;

    /**
     * A later registration replaces the earlier fetcher.
     */
    public static void a(b urlFetcher) {
        fetcher = urlFetcher;
    }
}
