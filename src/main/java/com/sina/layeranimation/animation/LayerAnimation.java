/*
 * Models one layered animation: a background plus an ordered list of LayerElement layers,
 * configured from string attributes. Bitmaps come from the shared bitmap cache in loadResources,
 * are dropped by recycleBitmaps and are read through getters, all under one static read/write
 * lock. startAnimations builds or reuses each layer's AnimationSet and restarts them at one common
 * time; reset reloads, restores the repeat counter and restarts.
 */
package com.sina.layeranimation.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.sina.layeranimation.core.AnimationTag;
import com.sina.layeranimation.core.BitmapProvider;
import com.sina.layeranimation.core.CacheHolder;
import com.sina.layeranimation.util.Logger;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 动画
 *
 */
public final class LayerAnimation extends AnimationNode {
	
	private static final String TAG = "TQTAnimation";
	
	private Context context;
	
	protected int repeatCount;
	
	private String name; // 动画名
	
	private String theme = "默认主题"; // 动画所属主题
	
	private String background; // 背景
	
	private float version = 0;
	
	private AnimationTag controller;
	
	// 动画集中所有元素
	private ArrayList elements = new ArrayList();
	
	// 动画集中有地址的元素
	private ArrayList drawableElements = new ArrayList();
	
	// 上级元素
	private LayerAnimation parent;
	
	/**
	 * 0 = not loaded, 1 = loading, 2 = load pass finished; the pass may finish with bitmaps
	 * missing.
	 */
	private int loadState = 0;
	
	private boolean active = true;
	/**
	 * 背景图片
	 */
	private Bitmap backgroundBitmap;
	
	/**
	 * 图层图片
	 */
	private Bitmap[] elementBitmaps;
	
	/**
	 * Static, so loading or releasing any animation blocks bitmap reads on all of them.
	 */
	private static ReentrantReadWriteLock sLock = new ReentrantReadWriteLock();
	
	/**
	 * 重复次数
	 */
	private int repeat;
	/**
	 * 加载动画资源图片
	 * @param context
	 * @param url
	 * @return
	 */
	private static Bitmap loadBitmap(Context context, String url) {
		BitmapProvider cache = CacheHolder.getInstance().getBitmapCache();
		if(cache != null) {
			return cache.getBitmap(context, url);
		}
		return null;
	}
	
	public LayerAnimation(Context context){
		this.context = context;
	}
	
	public final void setRepeat(int num){
		this.repeat = num;
	}
	
	/**
	 * 加载动画资源
	 * @param context
	 */
	public final void loadResources(Context context) {
		ReentrantReadWriteLock.WriteLock writelock = sLock.writeLock();
		writelock.lock();
		try {
			// Skips work when bitmaps are already present or a load is in progress; a finished
			// pass with no background (state 2) is retried.
			if(isLoaded() || loadState == 1) 
				return ;
			Logger.log(TAG, "加载动画资源:" + name);
			long time = System.currentTimeMillis();
			loadState = 1;
			BitmapProvider cache = CacheHolder.getInstance().getBitmapCache();
			// With no cache, nothing is loaded but the state still ends at 2, so isLoaded stays
			// false.
			if(cache != null) {
				backgroundBitmap = loadBitmap(context, this.background);
				if(backgroundBitmap == null || backgroundBitmap.isRecycled()) {
					Logger.log(TAG, "加载背景图失败：" + this.background);
				}
				// Array indices follow elements, so elementBitmaps[i] belongs to elements.get(i);
				// failed loads leave null entries rather than aborting.
				elementBitmaps = new Bitmap[elements.size()];
				
				for(int i = 0; i < elementBitmaps.length; i++) {
					LayerElement e = (LayerElement) elements.get(i);
					// Loaded by the drawable attribute, not the element's url.
					String url = e.getDrawable();
					elementBitmaps[i] = loadBitmap(context, url);
					if(elementBitmaps[i] == null || elementBitmaps[i].isRecycled()) {
						Logger.log(TAG, "加载动画元素失败：" + url);
					}
				}
			}
			loadState = 2;
			Logger.log(TAG, "加载" + this.name + "动画资源耗时：" + (System.currentTimeMillis() - time));
		} finally {
			writelock.unlock();
		}
	}
	
	/**
	 * 释放动画资源图片; 图片由缓存共享, 所以不回收
	 */
	public final void recycleBitmaps() {
		ReentrantReadWriteLock.WriteLock writelock = sLock.writeLock();
		writelock.lock();
		try {
			backgroundBitmap = null;
			elementBitmaps = null;
			loadState = 0;
		} finally {
			writelock.unlock();
		}
	}

	public final void setParent(LayerAnimation parent) {
		this.parent = parent;
	}
	
	/**
	 * 该动画是否处于激活状态
	 * @return
	 */
	public final boolean isActive() {
		return active;
	}
	/**
	 * 动画添加图层
	 * @param element
	 * @return
	 */
	public final boolean addElement(LayerElement element) {
		if(element == null)
			return false;
		element.setParent(this);
		String url = element.getUrl();
		// Only elements with a url also go into drawableElements; every element goes into
		// elements.
		if(url != null) {
			drawableElements.add(element);
		}
		return elements.add(element);
	}
	
	@Override
	public final boolean setAttribute(String key, String value) {
		if(key.equals("name")) {
			name = value;
		} else if(key.equals("background")) {
			background = value;
		} else if(key.equals("repeatCount")) {
			// repeat mirrors repeatCount here so a freshly parsed animation starts with its full
			// count; reset restores it the same way.
			repeatCount = Integer.parseInt(value);
			repeat = repeatCount;
		} else if(key.equals("version")) {
			version = Float.parseFloat(value);
		} else if(key.equals("theme")) {
			theme = value;
		} else {
			return false;
		}
		return true;
	}
	
	public final void deactivate() {
		active = false;
	}
	
	public final void reset(Context context) {
		// The bitmaps are loaded again after a stop released them.
		loadResources(context);
		// Restored before restarting so the counter starts over from the parsed repeatCount.
		repeat = repeatCount;
		startAnimations(context);
	}
	
	public final AnimationTag getController() {
		return controller;
	}
	
	public final void startAnimations(Context context) {
		// One timestamp for all layers so they start in step.
		long offset = AnimationUtils.currentAnimationTimeMillis();
		for(int i = 0; i < elements.size(); i++) {
			LayerElement e = (LayerElement) elements.get(i);
			e.setRepeat(e.getRepeatCount());
			Animation a = e.createAnimationSet(context);
			if(a != null) {
				// The set is cached per element, so it is reset before its start time is set
				// again.
				a.reset();
				a.setStartTime(offset);
			}
		}
	}
	
	public final LayerAnimation getParent() {
		return parent;
	}
	
	/**
	 * 动画对应的资源是否加载完毕
	 * @return
	 */
	public final boolean isLoaded() {
		// True only with a live background and an element array; individual entries in the array
		// may still be null.
		return backgroundBitmap != null && !backgroundBitmap.isRecycled() && elementBitmaps != null;
	}
	
	public final boolean isUnloaded() {
		// Unloaded means both references are cleared; this is not the negation of isLoaded, e.g. a
		// null background with an element array is neither.
		if(backgroundBitmap != null)
			return false;
		else if(elementBitmaps != null) {
			return false;
		}
		return true;
	}
	
	public final Bitmap getBackgroundBitmap() {
		ReentrantReadWriteLock.ReadLock readlock = sLock.readLock();
		readlock.lock();
		try {
			return backgroundBitmap;
		} finally {
			readlock.unlock();
		}
	}
	
	public final Bitmap[] getElementBitmaps() {
		ReentrantReadWriteLock.ReadLock readlock = sLock.readLock();
		readlock.lock();
		try {
			return elementBitmaps;
		} finally {
			readlock.unlock();
		}
	}
	
	public final ArrayList getElements() {
		return elements;
	}
	
	public final ArrayList getDrawableElements() {
		return drawableElements;
	}
	
	public final String getName() {
		return name;
	}
	
	public final int getRepeat() {
		return repeat;
	}
	
}
