/*
 * Two-level bitmap cache that implements BitmapProvider and is shared through one instance. A
 * lookup first checks an LRU map of strong references, then a small map of soft references, and
 * only after both miss does it decode a drawable resource found by name. Bitmaps pushed out of the
 * LRU map are moved into the soft map by BitmapLruCache. A soft hit is promoted back into the LRU
 * map. getBitmap is synchronized, so the two maps change together.
 */
package com.sina.layeranimation.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.sina.layeranimation.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;

/**
 * 位图二级缓存器
 */
public final class BitmapCache implements BitmapProvider {

    /** 单例对象 **/
    private static BitmapCache INSTANCE = new BitmapCache();

    /** 硬引用缓存 **/
    private static LruCache memoryCache;
    /** 软引用缓存 **/
    static LinkedHashMap softCache;

    /**
     * 私有构造函数
     */
    private BitmapCache() {
        // Both maps are static but are assigned here. The single instance is built when the class
        // initializes, so each map is created once and the helpers can reach softCache directly.
        memoryCache = new BitmapLruCache(this);
        softCache = new SoftReferenceMap(this);
    }

    public static BitmapCache getInstance() {
        return INSTANCE;
    }

    /**
     * 从drawable资源加载位图对象
     *
     * @param context  全局上下文
     * @param fileName drawable资源名
     * @return 解析后的位图对象实例
     */
    private static Bitmap loadBitmap(Context context, String fileName) {
        Bitmap bitmap = null;
        Resources res = context.getResources();
        // getIdentifier returns 0 when no drawable has this name, so an unknown name returns null
        // and nothing is decoded.
        int id = res.getIdentifier(fileName, "drawable", context.getPackageName());
        if (id > 0) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // ARGB_8888 uses four bytes per pixel. A 200x100 bitmap therefore counts 200*4*100 =
            // 80,000 bytes against the LRU byte budget.
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            InputStream is = null;
            try {
                is = res.openRawResource(id);
                bitmap = BitmapFactory.decodeStream(is, null, opts);
            } catch (Exception e) {
                // Any exception while opening or decoding is only printed, and the method returns
                // null.
                e.printStackTrace();
            } finally {
                // The stream is closed in finally so it is released whether decoding succeeded or
                // threw.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * 同步从缓存或drawable资源获取图片
     *
     * @param context   上下文
     * @param bitmapUrl 位图的资源名
     * @return 动画位图对象
     */
    @Override
    public synchronized Bitmap getBitmap(Context context, String bitmapUrl) {
        Bitmap bitmap = null;
        // A null or empty name returns null and leaves both caches untouched.
        if (TextUtils.isEmpty(bitmapUrl)) {
            bitmap = null;
        } else {
            // 从硬引用缓存池中获取位图
            bitmap = (Bitmap) memoryCache.get(bitmapUrl);
            // A recycled bitmap still held in the hard cache counts as a miss, so the lookup falls
            // back to the soft map.
            if (bitmap == null || bitmap.isRecycled()) {
                // 从软引用缓存池中获取位图
                SoftReference<Bitmap> reference = (SoftReference) softCache.get(bitmapUrl);
                if (reference != null) {
                    bitmap = reference.get();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // 把从软引用缓存池中获取位图重新加入硬引用缓存池
                        memoryCache.put(bitmapUrl, bitmap);
                        softCache.remove(bitmapUrl);
                        Logger.log("DefaultTQTAnimationBitmapCache", "soft缓存命中：" + bitmapUrl);
                    } else {
                        // The reference was cleared by the collector or points at a recycled
                        // bitmap, so the stale entry is dropped and the lookup counts as a miss.
                        softCache.remove(bitmapUrl);
                        bitmap = null;
                    }
                } else {
                    bitmap = null;
                }
            } else {
                memoryCache.remove(bitmapUrl); // 重新加入强引用缓存池，刷新缓存队列的顺序
                // LruCache.remove calls entryRemoved, so the remove above also leaves a soft
                // reference to this bitmap in softCache. The put then makes it the most recently
                // used hard entry.
                memoryCache.put(bitmapUrl, bitmap);
                Logger.log("DefaultTQTAnimationBitmapCache", "hard缓存命中：" + bitmapUrl);
            }
            // Reached after a miss in both caches, or when the hard hit turned out to be recycled.
            if (bitmap == null || bitmap.isRecycled()) {
                // 缓存未命中时从资源中加载
                try {
                    bitmap = null;
                    bitmap = loadBitmap(context, bitmapUrl);
                } catch (OutOfMemoryError e) {
                    // After OutOfMemoryError the bitmap stays null. A collection is requested and
                    // the caller receives null, with nothing cached.
                    e.printStackTrace();
                    System.gc();
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    Logger.log("DefaultTQTAnimationBitmapCache", "加入强引用缓存池：" + bitmapUrl);
                    // Only a decoded, live bitmap is cached, so a failed load is attempted again
                    // on the next call.
                    memoryCache.put(bitmapUrl, bitmap);
                }
            }
        }
        return bitmap;
    }
}
