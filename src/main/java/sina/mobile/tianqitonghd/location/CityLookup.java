package sina.mobile.tianqitonghd.location;

import android.content.Context;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import sina.mobile.tianqitonghd.cache.AppInfo;

/**
 * CityLookup
 */
public final class CityLookup {
	
	/**
	 * 查询城市名称, 先查国外数据, 再查国内数据
	 * 
	 * @param context
	 * @param name
	 * @return String
	 */
	public static synchronized String lookupCodeByName(Context context, String name){
		CityIndex ci = getStore(context, false);
		// The secondary store is searched first and the primary (isChina) store second. Unknown
		// names throw IllegalStateException.
		String result = ci.getIdByName(name);

		if (result == null) {
			ci = getStore(context, true);
			result = ci.getIdByName( name);
		}

		if (result == null){
			throw new IllegalStateException();
		}

		return result;
	}

	/**
	 * 根据code查询父名称, code为AUTOLOCATE时使用defCoCode
	 * 
	 * @param context
	 * @param code
	 * @param defCoCode
	 * @return String
	 */
	public static synchronized String lookupByCode(Context context, String code, String defCoCode){
		// A null code throws NullPointerException at the equals check, before any lookup.
		String finalCode;
		
		// "AUTOLOCATE" means the caller must pass defCoCode; a null defCoCode throws
		// IllegalArgumentException.
		if(code.equals("AUTOLOCATE")) {
			if(defCoCode == null) {
				throw new IllegalArgumentException();
			}
			finalCode = defCoCode;
		} else {
			finalCode = code;
		}
		
		// As in lookupCodeByName, the non-China store is tried first. A code that neither store
		// knows throws IllegalStateException.
		CityIndex ci = getStore(context, false);
		String result = ci.getCityName(finalCode);

		if (result == null) {
			ci = getStore(context, true);
			result = ci.getCityName(finalCode);
		}

		if (result == null){
			throw new IllegalStateException();
		}
		
		return result;
	}
	
	/** 缓存国外数据Map */
	private static SoftReference secondaryStore;
	/** 缓存国内数据Map */
	private static SoftReference primaryStore;
	
	/**
	 * 软缓存
	 * 
	 * @param context
	 * @param isChina
	 * @return
	 */
	private static CityIndex getStore(Context context, boolean isChina){
		// Every caller is synchronized on CityLookup, so the two static references are never
		// rebuilt by two threads at once.
		CityIndex result;
		if (isChina){
			// Each index is held by a soft reference and rebuilt when the GC has cleared it, so
			// repeated calls may rebuild it. The result is held strongly from the first read on.
			if ((primaryStore == null) || ((result = (CityIndex)primaryStore.get()) == null)){
				result = new CityIndex(context, isChina);
				primaryStore = new SoftReference(result);
			}
		} else {
			if ( (secondaryStore == null) || ( (result = (CityIndex)secondaryStore.get()) == null) ){
				result = new CityIndex(context, isChina);
				secondaryStore = new SoftReference(result);
			}
		}
		return (result);
	}
	
	/**
	 * 将String拆分成String[]
	 * 
	 * @param s
	 * @param delim
	 * @return String[]
	 */
	public static final String[] splitString(String s, char delim) {
		String result[] = null;
		if (s == null) {
			// Null and empty input both give an empty array, never null.
			return (new String[0]);
		} else if (s.length() == 0) {
			return (new String[0]);
		}

		ArrayList chunks = new ArrayList();
		int searchIdx = 0;
		int resIndex = 0;

		searchIdx = s.indexOf(delim);
		// With no delimiter the whole string is the single chunk, e.g. "abc" gives ["abc"].
		if (searchIdx == (-1)) {
			result = new String[1];
			result[0] = s;
			return (result);
		}

		// Empty inner chunks are kept but a trailing empty chunk is dropped, e.g. "a,,b," gives
		// ["a","","b"].
		while ((searchIdx < s.length()) && (searchIdx != (-1))) {
			String temp = s.substring(resIndex, searchIdx);
			chunks.add(temp);
			resIndex = searchIdx + 1;
			searchIdx++;
			searchIdx = s.indexOf(delim, searchIdx);
		}

		// The text after the last delimiter. A leading empty chunk is kept, so "," gives [""] and
		// ",a" gives ["","a"].
		String finalRes = s.substring(resIndex);

		if (finalRes.length() != 0) {
			chunks.add(finalRes);
		}
		result = new String[chunks.size()];
		chunks.toArray(result);
		return (result);
	}
	
	/**
	 * 查询城市数据
	 * 
	 * @param context
	 * @param excludedIds
	 * @param query
	 * @param allCities
	 * @return AppInfo[][]
	 */
	public static synchronized AppInfo[][] queryData(Context context, String[] excludedIds, String query, boolean allCities){
		AppInfo[][] primaryData;
		AppInfo[][] secondaryData;
		AppInfo[][] result;
		
		// A non-empty query searches both stores. A null or empty query lists a single store, and
		// allCities true picks the primary one.
		if( (query != null) && (!query.equals("")) ){
			//在国内和国外数据中按code查找, 再合并结果
			primaryData = getStore(context, true).findCities(excludedIds, query);
			secondaryData = getStore(context, false).findCities(excludedIds, query);
			result = mergeData(primaryData, secondaryData);	
		} else {
			//查找全部城市
			result = getStore(context, allCities).listAllCities(excludedIds, query, allCities);
		}

		return (result);
	}

	/**
	 * 合并国内和国外数据, 国内数据为空时直接返回国外数据
	 * 
	 * @param primary
	 * @param secondary
	 * @return AppInfo[][]
	 */
	private static synchronized AppInfo[][] mergeData(AppInfo[][] primary, AppInfo[][] secondary) {
		// Row 0 of both inputs is joined into one row; later rows are appended. E.g. lengths 3 and
		// 2 give 4 rows.
		AppInfo result[][] = new AppInfo[primary.length + secondary.length - 1][];

		if (primary.length > 0){

			result[0] = new AppInfo[primary[0].length + secondary[0].length];

			// In the joined row 0, primary cities come first, followed by secondary ones.
			System.arraycopy(primary[0], 0, result[0], 0, primary[0].length);

			System.arraycopy(secondary[0], 0, result[0], primary[0].length, secondary[0].length);

			// Primary's later rows keep their indexes. Secondary's follow from index
			// primary.length; with lengths 3 and 2, secondary[1] becomes row 3.
			for (int x = 1; x < primary.length; x++){
				result[x] = primary[x];
			}

			for (int x = 1; x < secondary.length; x++) {
				result[x - 1 + primary.length] = secondary[x];
			}

			return (result);
		}

		// An empty primary returns secondary as is; an empty secondary with a non-empty primary
		// would fail on secondary[0].
		return (secondary);

	}
	
	/**
	 * 查询省份
	 * 
	 * @param context
	 * @param code
	 * @return 省份, 找不到时为空字符串
	 */
	public static synchronized String lookupProvince(Context context, String code){
		
		// Returns an empty string, never null, when neither store knows the code.
		CityIndex ci = getStore(context, false);
		String result = ci.getProvince( code );
		if (result == null) {
			ci = getStore(context, true);
			result = ci.getProvince(code);
		}
		if (result == null) {
			result = "";
		}
		return (result);
	}
}
