/*
 * Hands out one VideoPlayer per short code from a process-wide singleton whose LRU cache holds
 * three entries. getPlayer returns the cached player or creates and stores a new one. The cache's
 * entryRemoved hook releases each player that is evicted, replaced or removed.
 */
package com.test.manager;

import android.util.LruCache;

import com.test.Views.VideoPlayer;

public class PlayerCacheManager {
    private final String appTag = "SampleVideoPlayer";
    private EntryCache cache;
    private static PlayerCacheManager instance;

    public static PlayerCacheManager getInstance() {
        if(instance == null) {
            synchronized (PlayerCacheManager.class) {
                if(instance == null)
                    instance = new PlayerCacheManager();
                return instance;
            }
        }
        return instance;
    }

    public PlayerCacheManager() {
        cache = new EntryCache(3);
    }

    /**
     * url matters only on a miss, so the same short code returns its cached player whatever url is
     * passed. Example: after A, B and C, a call for D evicts the least recently used of the three
     * and releases it.
     */
    public VideoPlayer getPlayer(String url, String shortCode) {
        if(shortCode == null) {
            return null;
        }
        VideoPlayer player = cache.get(shortCode);
        if(player == null) {
            player = new VideoPlayer(null, url);
            cache.put(shortCode, player);
        }
        return player;
    }

    // Keeps a few players alive and releases the ones that drop out of the cache
    public class EntryCache extends LruCache<String, VideoPlayer> {

        EntryCache(int maxSize) {
            super(maxSize);
        }

        protected void releaseEntry(boolean evicted, String key, VideoPlayer oldValue, VideoPlayer newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            if(oldValue != null) {
                oldValue.release();
            }
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, VideoPlayer oldValue, VideoPlayer newValue) {
            releaseEntry(evicted, key, oldValue, newValue);
        }
    }
}
