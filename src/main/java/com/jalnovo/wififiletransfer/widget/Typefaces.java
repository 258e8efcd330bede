/*
 * Caches typefaces loaded from the assets by path, so each path is read from the assets once per
 * process.
 */
package com.jalnovo.wififiletransfer.widget;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the assets, each loaded once and kept.
 */
public class Typefaces {

    private static final HashMap<String, Typeface> cache = new HashMap<String, Typeface>();

    public static synchronized Typeface get(Context context, String assetPath) {
        // synchronized keeps two threads from both loading the same path.
        if (!cache.containsKey(assetPath)) {
            cache.put(assetPath, Typeface.createFromAsset(context.getAssets(), assetPath));
        }
        return cache.get(assetPath);
    }
}
