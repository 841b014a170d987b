package com.talravan.superpisti;

import android.graphics.drawable.Drawable;

import java.util.Map;

/**
 * The cache map is public and never created here, so it must be assigned before put is called.
 */
public class DrawableCache extends Thread{
    /**
     * Cache of drawables
     */
    public Map<String, Drawable> cache;

    /**
     * Get a drawable by key, if it's in the cache.
     * @param url The key of the drawable
     * @return The drawable, or null if it's not cached.
     */
    public android.graphics.drawable.Drawable get(String url) {
        // Can't do anything with a null key
        if (url == null) {
            return null;
        }
        // No cache? return null
        if (cache == null) {
            return null;
        }
        return cache.get(url);
    }
    /**
     * Store or update a drawable in the cache.
     * If the given key is null, nothing will be cached.
     * @param url The key for the cache
     * @param drawable The drawable stored under that key
     */
    public void put(String url, android.graphics.drawable.Drawable drawable) {
        if (url != null) {
            // Unlike get, this does not check for a missing map.
            cache.put(url, drawable);
        }
    }
}
