package com.test.Utils;

import android.content.Context;

import com.cache.proxy.ProxyCache;

/**
 * Singleton holder for the proxy cache
 */
public class ProxyCacheManager {

    private static ProxyCache cacheInstance;

    /**
     * Gets the singleton cache instance
     */
    public static ProxyCache getCache(Context context) {
        // Lazy, unsynchronized creation. Only the first caller's context is used and later ones
        // are ignored.
        if (cacheInstance == null) {
            cacheInstance = createCache(context);
        }
        return cacheInstance;
    }

    private static ProxyCache createCache(Context context) {
        return new ProxyCache.Builder(context)
                .maxCacheSize(50L * 1024 * 1024) // 50MB cache
                .build();
    }
}
