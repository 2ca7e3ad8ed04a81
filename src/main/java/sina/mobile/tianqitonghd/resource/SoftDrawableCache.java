/*
 * Access-ordered map of soft references that forms DrawableCache's second level. After a put takes
 * it past four entries, the least recently used reference is simply discarded.
 */
package sina.mobile.tianqitonghd.resource;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Drawable软缓存
 */
final class SoftDrawableCache extends LinkedHashMap
{	
	/**
	 * 构造方法
	 */
	SoftDrawableCache(){
		super(2, 0.75F, true);
	}
	
	/**
	 * 判断是否需要移除最旧的缓存
	 * 
	 * @param eldest Map.Entry
	 * @return boolean
	 */
	@Override
	protected final boolean removeEldestEntry(Map.Entry eldest) {
		System.out.println("sSoftDrawableCache szie :" + DrawableCache.softCache.size());
		
		boolean flag = false;
		if (size() > 4) {
			flag = true;
		}
		return flag;
	}
}
