/*
 * Loads typefaces from the app's assets once per path and caches them in a static map, with every
 * access made under the map's lock.
 */
package com.zenvivex.mirelia.infrastructure.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class FontUtil {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    public static Typeface get(Context context, String path) {
        synchronized (CACHE) {
            // Failures are not cached, so each later call for that path retries and returns null
            // again.
            if (!CACHE.containsKey(path)) {
                try {
                    Typeface customFont = Typeface.createFromAsset(context.getAssets(), path);
                    CACHE.put(path, customFont);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            return CACHE.get(path);
        }
    }
}
