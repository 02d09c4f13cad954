// Stand-in for the media proxy-cache library that the app names com.cache.proxy, which no
// registry here serves. Only what the app calls: a builder that sets the largest size of the
// cache directory. Building the cache makes its directory under the app's cache dir and trims
// it to that size, deleting the least recently changed files first.
package com.cache.proxy;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class ProxyCache {

    private final File cacheDir;
    private final long maxCacheSize;

    private ProxyCache(File cacheDir, long maxCacheSize) {
        this.cacheDir = cacheDir;
        this.maxCacheSize = maxCacheSize;
        cacheDir.mkdirs();
        trim();
    }

    private void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File file : files) {
            if (total <= maxCacheSize) {
                break;
            }
            long length = file.length();
            if (file.delete()) {
                total -= length;
            }
        }
    }

    public static class Builder {
        private final Context context;
        private long maxCacheSize = 512L * 1024 * 1024;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder maxCacheSize(long maxCacheSize) {
            this.maxCacheSize = maxCacheSize;
            return this;
        }

        public ProxyCache build() {
            return new ProxyCache(new File(context.getCacheDir(), "video-cache"), maxCacheSize);
        }
    }
}
