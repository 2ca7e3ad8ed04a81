/*
 * LRU layer of BitmapCache, with a size budget in bytes; every entry it drops is handed to the
 * soft-reference map.
 */
package com.sina.layeranimation.core;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;

/**
 * LRU算法实现
 */
final class BitmapLruCache extends LruCache {

    final BitmapCache owner;

    BitmapLruCache(BitmapCache owner) {
        // The capacity is measured in the units returned by sizeOf, which are bytes. 8 * 1024 *
        // 1024 holds about eight 512x512 ARGB_8888 bitmaps of 1 MB each.
        super(8 * 1024 * 1024);// 8M
        this.owner = owner;
    }

    @Override
    protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        String bitmapUrl = (String) key;
        Bitmap bitmap = (Bitmap) oldValue;
        if (bitmap != null) {
            // LruCache calls this on eviction, on explicit remove and when put replaces a value.
            // In each case the old bitmap is kept softly under its name.
            BitmapCache.softCache.put(bitmapUrl, new SoftReference<Bitmap>(bitmap));
        }
    }

    @Override
    protected final int sizeOf(Object key, Object value) {
        Bitmap bitmap = (Bitmap) value;
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
