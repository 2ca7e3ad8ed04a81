/*
 * Keeps drawables loaded from resources in a two-level cache. The first level is a strong,
 * access-ordered map of the four most recent entries; entries it evicts move into a second map of
 * at most four soft references. Lookups check the strong map first and move a soft hit back into
 * it, while a miss loads from the application's resources and stores the result under its key. All
 * public accessors but toString take one shared write lock. A load that runs out of memory empties
 * both levels, requests a GC and retries once.
 */
package sina.mobile.tianqitonghd.resource;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import sina.mobile.tianqitonghd.TqtHDApplication;

/**
 * Drawable 缓存
 */
public final class DrawableCache {
	/** DrawableCache单例 */
	private static DrawableCache instance = null;
	/** 硬缓存Map */
	private final HashMap hardCache = new HardDrawableCache(this);
	
	/** 软缓存Map */
	final static HashMap softCache = new SoftDrawableCache();
	
	/** ReentrantReadWriteLock */
	private static ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
	
	/**
	 * 无参数的构造函数
	 */
	private DrawableCache(){}
	
	public static synchronized DrawableCache getInstance(){
		if( instance == null ) instance = new DrawableCache();
		return instance;
	}
	
	/**
	 * 从缓存中获取指定Key的Drawable
	 * 
	 * @param key
	 * @return
	 */
	private Drawable getFromCaches(String key){
		// A key lives in at most one map: a soft hit is removed before it is put back into the
		// hard map, and a cleared reference is dropped.
		Drawable value = (Drawable) this.hardCache.get(key);
		if( value == null ){
			//在硬缓存里面没有, 找软缓存
			SoftReference sr = (SoftReference) softCache.get(key);
			if( sr != null){
				value = (Drawable)sr.get();
				if( value != null ){
					//找到后, 从软缓存移到硬缓存
					softCache.remove(key);
					this.hardCache.put(key, value);
				}else{
					//已经被GCd了, 清除这个key
					softCache.remove(key);
				}
			}
		}
		
		return value;
	}
	
	/**
	 * 把所有图像全部清空, 释放内存
	 */
	private void evictAll(){
		Object[] keys = this.hardCache.keySet().toArray();
		for(Object key : keys){
			Drawable drawable = (Drawable) this.hardCache.remove(key);
			// Clearing the callback means the drawable no longer refers to the view it was last
			// drawn in.
			drawable.setCallback(null);
		}
		// The soft references are dropped without touching their drawables, which may already have
		// been cleared.
		softCache.clear();
		
		System.gc();
	}
	
	/**
	 * 获取Drawable
	 * 
	 * @param resId int
	 * @return Drawable
	 */
	public final Drawable getDrawable(int resId){
		ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
		// The write lock, since even a hit reorders the access-ordered maps and a miss fills them.
		writeLock.lock();
		try{
			Drawable drawable = getFromCaches(String.valueOf(resId));
			
			if(drawable == null){
				//从缓存中找不到该Drawable, 从资源文件读取Drawable出来
				try {
					drawable = TqtHDApplication.appContext.getResources().getDrawable(resId);
					if( drawable != null ) this.hardCache.put(String.valueOf(resId), drawable);
					
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					//内存不足, 清空DrawableCache, 回收内存
					evictAll();
					//再加载1次
					try {
						drawable = TqtHDApplication.appContext.getResources().getDrawable(resId);
						if( drawable != null ) this.hardCache.put(String.valueOf(resId), drawable);
					} catch (OutOfMemoryError oe) {
						oe.printStackTrace();
					}
				}
			}
			return drawable;	
			
		} finally {
			writeLock.unlock();	
		}
	}
	
	/**
	 * 获取Drawable
	 * 
	 * @param resId int
	 * @param key key
	 * @return Drawable
	 */
	public final Drawable getDrawableKeyed(int resId, int key){
		ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
		writeLock.lock();
		try{
			// The extra key gives one resource separate cache slots, each filled by its own load.
			// For example, resId 7 with keys 1 and 2 uses "7_1" and "7_2".
			String idKey = resId + "_" + key;
			
			Drawable drawable = getFromCaches(idKey);
			if(drawable == null){
				//从缓存中找不到该Drawable, 从资源文件读取Drawable出来
				try {
					drawable = TqtHDApplication.appContext.getResources().getDrawable(resId);
					if( drawable != null ) this.hardCache.put(idKey, drawable);
				}  catch (OutOfMemoryError e) {
					e.printStackTrace();
					//内存不足, 清空DrawableCache, 回收内存
					evictAll();
					//再加载1次
					try {
						drawable = TqtHDApplication.appContext.getResources().getDrawable(resId);
						if( drawable != null ) this.hardCache.put(idKey, drawable);
					} catch (OutOfMemoryError oe) {
						oe.printStackTrace();
					}
				}
			}
			return drawable;
			
		} finally {
			writeLock.unlock();	
		}
	}
	
	/**
	 * 删除指定的Drawable
	 * 
	 * @param idKey idKey
	 */
	public final void removeDrawable(String idKey){
		ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
		writeLock.lock();
	
		try{
			Drawable dr = (Drawable)this.hardCache.remove(idKey);
			// A drawable still in the hard map is detached; one that is only in the soft map is
			// just forgotten.
			if(dr != null){
				dr.setCallback(null);
			}else{
				if(softCache.containsKey(idKey)){
					softCache.remove(idKey);
				}
			}
		} finally {
			writeLock.unlock();	
		}
	}
	
	/**
	 * 清空缓存
	 */
	public final void clearAll(){
		ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
		writeLock.lock();
		try{
			evictAll();
		} finally {
			writeLock.unlock();	
		}
	}
	
	@Override
	public final String toString(){
		StringBuilder sb = new StringBuilder();
		
		String[] hardKeys = null;
		synchronized (hardCache){
			hardKeys = new String[hardCache.keySet().size()];
			hardCache.keySet().toArray(hardKeys);
		}
		
		sb.append("-------------hardcaches-------------\n");
		// Iteration follows access order, so hard keys are listed from least to most recently
		// used.
		for(String key : hardKeys){
			sb.append("hardKey: "+key).append("\n");
		}
			
		sb.append("-------------softcaches-------------\n");
		for(Object key : softCache.keySet()){
			sb.append("softKey: "+key).append("\n");
		}
		return sb.toString();
	}
}
