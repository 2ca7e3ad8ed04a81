/*
 * Soft-reference pool for BitmapCache, kept in access order and capped at eight entries.
 */
package com.sina.layeranimation.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 软引用缓存池定义
 */
final class SoftReferenceMap extends LinkedHashMap {

    final BitmapCache owner;

    SoftReferenceMap(BitmapCache owner) {
        // Passing true for accessOrder means each get moves an entry to the young end, so eviction
        // drops the least recently used entry.
        super(8, 0.75f, true);
        this.owner = owner;
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry eldest) {
        // Once the map holds more than eight entries, the ninth insertion removes the eldest one.
        return size() > 8;
    }
}
