/*
 * Sets up a 25-entry cache of Typeface objects keyed by string.
 */
package com.welvotro.jacket.utility_classes;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.v4.util.LruCache;

public class FontCache {
    private final LruCache<String, Typeface> fontCache;
    private final AssetManager assetManager;
    Context context;

    public FontCache(AssetManager assetManager, Context mcontext) {
        this.assetManager = assetManager;
        this.context = mcontext;
        // sizeOf keeps its default, so each entry counts as one and a 26th entry evicts the least
        // recently used.
        this.fontCache = new LruCache<String, Typeface>(25);
    }
}
