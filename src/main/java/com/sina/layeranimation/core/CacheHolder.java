/*
 * Singleton that hands out the shared BitmapCache through the BitmapProvider interface, so callers
 * depend only on getBitmap.
 */
package com.sina.layeranimation.core;

/**
 * 缓存持有
 */
public final class CacheHolder  {

    /** 单例对象 **/
    private static CacheHolder INSTANCE = new CacheHolder();

    /** 缓存器 **/
    private BitmapProvider bitmapCache;

    /**
     * 私有构造函数
     */
    private CacheHolder() {
        // BitmapCache.getInstance always returns the same object, so every holder call shares one
        // cache.
        bitmapCache = BitmapCache.getInstance();
    }

    public static CacheHolder getInstance() {
        return INSTANCE;
    }

    /**
     * 检索相应的缓存器并返回
     *
     * @return 缓存器
     */
    public final BitmapProvider getBitmapCache() {
        return bitmapCache;
    }
}
