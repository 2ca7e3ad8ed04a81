/*
 * Access-ordered map behind DrawableCache's strong level. Once a put takes it past four entries,
 * the least recently used drawable is detached and handed to the soft level as a SoftReference.
 */
package sina.mobile.tianqitonghd.resource;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Drawable硬缓存
 */
final class HardDrawableCache extends LinkedHashMap
{
	/** DrawableCache */
	final DrawableCache owner;

	/**
	 * 构造方法
	 * 
	 * @param owner DrawableCache
	 */
	HardDrawableCache(DrawableCache owner)
	{
		// The final true selects access order, so a get also moves an entry to the newest end.
		super(2, 0.75F, true);
		this.owner = owner;
	}

	/**
	 * 判断是否需要移除最旧的缓存, 移除的Drawable放入软缓存
	 * 
	 * @param eldest Map.Entry
	 * @return boolean
	 */
	@Override
	protected final boolean removeEldestEntry(Map.Entry eldest) {
		System.out.println("sHardDrawableCache szie :" + size());
		
		boolean flag = false;
		if (size() > 4) {
			Drawable d = (Drawable)eldest.getValue();
			d.setCallback(null);
			DrawableCache.softCache.put(eldest.getKey(), new SoftReference(d));
			flag = true;
		}
		return flag;
	}
}
