/*
 * Builds an in-memory city index from the raw location resource and answers lookups and searches
 * against it. The constructor loads either the domestic section (lines before the international
 * marker) or only the international section. The loader fills the per-city maps and the province
 * tables, and the synchronized query methods only read them afterwards. findCities matches a query
 * against province codes, spellings, names and labels, and against segments of each city's name,
 * spelling and short spelling. It returns province groups ranked by priority behind one sorted
 * array of single-city hits.
 */
package sina.mobile.tianqitonghd.location;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.cache.AppInfo;

final class CityIndex {
	/**
	 * City id to a five-element array {name, spelling, short spelling, alias, extra}; search and
	 * name lookups read it by these positions.
	 */
	private HashMap cityInfo;
	/**
	 * City name to id; when two cities share a name, the one loaded later overwrites the earlier
	 * entry.
	 */
	private HashMap nameToId;
	private HashMap cityToProvince;
	/**
	 * Province name to the array of its city ids, in file order. Entry i of provinceCodes,
	 * provincePinyin and provinceLabels belongs to the i-th key here, so all four must be appended
	 * together.
	 */
	private LinkedHashMap provinceCities;
	private ArrayList provinceCodes;
	private ArrayList provincePinyin;
	private ArrayList provinceLabels;
	/**
	 * Keyed by a newly created {latitude, longitude} array for each city.
	 */
	private HashMap coordsToCity;

	CityIndex(Context context,
			boolean dontLoadInternational) {
		super();
		loadCities(context, dontLoadInternational);
	}

	/**
	 * Loads exactly like the two-argument constructor; the marker plays no part in loading.
	 */
	CityIndex(Context context, boolean dontLoadInternational, byte marker) {
		this(context, dontLoadInternational);
	}

	/**
	 * Reads the raw location list. A line starting with "<" opens a province
	 * group, a line with "</" closes it, any other line describes one city.
	 */
	private void loadCities(Context context, boolean dontLoadInternational) {
		provinceCodes = new ArrayList();
		provincePinyin = new ArrayList();
		provinceLabels = new ArrayList();
		provinceCities = new LinkedHashMap();
		cityToProvince = new HashMap();
		nameToId = new HashMap(2000);
		cityInfo = new HashMap(2000);
		coordsToCity = new HashMap(2000);
		InputStream stream = null;
		InputStreamReader streamReader = null;
		BufferedReader reader = null;
		try {
			// The reader works line by line over the raw "location" resource; an IOException stops
			// loading and keeps whatever was indexed up to that line.
			stream = context.getResources().openRawResource(R.raw.location);
			streamReader = new InputStreamReader(stream);
			reader = new BufferedReader(streamReader);
			ArrayList cityIds = new ArrayList();
			String line = reader.readLine();
			String provinceName = "";
			String provinceSpelling = "";
			boolean inInternational = false;
			String provinceCode = "";
			String provinceLabel = "";
			while(line != null) {
				if(dontLoadInternational) {
					// domestic cities end where the international section starts
					if(line.contains("<国际.国外")) {
						break;
					}
				}
				else {
					// In international mode, lines are skipped until the marker appears; the
					// marker line itself is also skipped and switches the flag on for the rest of
					// the file.
					if(!line.contains("<国际.国外") && !inInternational) {
						line = reader.readLine();
						continue;
					}

					if(line.contains("<国际.国外")) {
						line = reader.readLine();
						inInternational = true;
						continue;
					}
				}

				// A province header such as "<name#spelling#code#label>" loses its first and last
				// characters and is split on '#'. The label is optional, and name, spelling and
				// code are lower-cased.
				if(line.contains("<") && !line.contains("</")) {
					String[] fields = CityLookup.splitString(line.substring(1,
							line.length() - 1), '#');
					String name = fields[0].toLowerCase();
					provinceName = name.contains("<") ? name.substring(1) : name;
					provinceSpelling = fields[1].toLowerCase();
					provinceCode = fields[2].toLowerCase();
					provinceLabel = "";
					if(fields.length > 3) {
						provinceLabel = fields[3];
					}
				}
				else if(!line.contains("<")) {
					// A city line is "id,name#spelling#short[#alias],extra,latitude,longitude";
					// the alias defaults to "".
					String[] fields = CityLookup.splitString(line, ',');
					String cityId = fields[0];
					String[] names = CityLookup.splitString(fields[1], '#');
					// International names carry a dotted prefix and only the part after the first
					// '.' is kept. An international name with no '.' becomes "", so all such
					// cities share the "" key in nameToId.
					String cityName = !dontLoadInternational ? !names[0].contains(".") ? "" : CityLookup.splitString(names[0],
							'.')[1] : names[0];
					String spelling = names[1].toLowerCase();
					String shortSpelling = names[2].toLowerCase();
					String alias = "";
					String extra = fields[2];
					if(names.length > 3) {
						alias = names[3];
					}

					cityInfo.put(cityId, new String[] {
							cityName,
							spelling,
							shortSpelling,
							alias,
							extra});
					// A missing or unparsable coordinate only skips the coordinate entry; the city
					// stays in the other maps.
					try {
						double latitude = Double.parseDouble(fields[3]);
						double longitude = Double.parseDouble(fields[4]);
						coordsToCity.put(new double[] {
								latitude,
								longitude}, cityId);
					}
					catch(Exception e) {
						e.printStackTrace();
					}

					nameToId.put(cityName, cityId);
					cityIds.add(cityId);
				}
				else if(!line.contains("</国际.国外")) {
					String[] ids = new String[cityIds.size()];
					cityIds.toArray(ids);
					for(Object cityId : cityIds) {
						cityToProvince.put(cityId, provinceName);
					}

					// A province with no cities gets no group and no entries in the parallel
					// lists, which keeps the lists aligned with provinceCities.
					if(ids.length != 0) {
						provinceCities.put(provinceName, ids);
						provincePinyin.add(provinceSpelling);
						provinceCodes.add(provinceCode);
						provinceLabels.add(provinceLabel);
					}

					// Cleared so the next province starts with an empty id list.
					cityIds.clear();
				}

				line = reader.readLine();
			}
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		finally {
			if(stream != null) {
				try {
					stream.close();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}

			if(streamReader != null) {
				try {
					streamReader.close();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}

			if(reader != null) {
				try {
					reader.close();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Bubble sort of province groups by the priority of each group's first element (its header),
	 * highest first. Only a strictly higher priority swaps, so groups with equal priority keep
	 * their order, e.g. [1, 3, 2] becomes [3, 2, 1].
	 */
	private static void sortResults(ArrayList results) {
		if(results == null) {
		}
		else if(results.size() <= 0) {
		}
		else {
			int i;
			for(i = 1; i < results.size(); ++i) {
				int j;
				for(j = results.size() - 1; j >= i; --j) {
					// An empty group leaves diff at -100, so it is never moved ahead of its
					// neighbour.
					int diff = -100;
					AppInfo[] current = (AppInfo[]) results.get(j);
					AppInfo[] previous = (AppInfo[]) results.get(j - 1);
					if(current.length > 0 && previous.length > 0) {
						diff = current[0].getPriority() - previous[0].getPriority();
					}

					if(diff > 0) {
						results.set(j, results.get(j - 1));
						results.set(j - 1, current);
					}
				}
			}
		}
	}

	/**
	 * Static entry point that forwards to findCities on the given index.
	 */
	static AppInfo[][] search(CityIndex index, String[] excludedIds, String query) {
		return index.findCities(excludedIds, query);
	}

	/**
	 * A province whose code, spelling, name or label starts with the query is returned whole as
	 * one group, and its cities are not tested one by one. Cities of every other province are
	 * matched individually. The excluded ids are removed in both cases.
	 */
	synchronized AppInfo[][] findCities(String[] excludedIds,
			String query) {
		ArrayList provinceMatches = new ArrayList();
		ArrayList cityMatches = new ArrayList();
		HashSet excluded = new HashSet();
		for(String id : excludedIds) {
			excluded.add(id);
		}

		// An empty query is a prefix of every province code, so each province comes back as a full
		// group and the single-city array stays empty.
		String lowerQuery = query.toLowerCase();
		int index = 0;
		for(String provinceName : (Set<String>) provinceCities.keySet()) {
			String[] cities = (String[]) provinceCities.get(provinceName);
			String code = (String) provinceCodes.get(index);
			String spelling = (String) provincePinyin.get(index);
			String label = ((String) provinceLabels.get(index)).toLowerCase();
			// The header priority records the strongest field that matched: 3 for code, 2 for
			// spelling, 1 for name or label.
			if(code.startsWith(lowerQuery) || spelling.startsWith(lowerQuery) || provinceName.startsWith(lowerQuery) || label.startsWith(lowerQuery)) {
				ArrayList group = new ArrayList();
				AppInfo header = new AppInfo();
				header.setLabel(provinceName);
				group.add(header);
				if(code.startsWith(lowerQuery)) {
					header.setPriority(3);
				}
				else if(spelling.startsWith(lowerQuery)) {
					header.setPriority(2);
				}
				else {
					header.setPriority(1);
				}

				int i;
				for(i = 0; i < cities.length; ++i) {
					if(excluded.contains(cities[i])) {
					}
					else {
						String[] info = (String[]) cityInfo.get(cities[i]);
						// Every city id listed under a province must have an entry in cityInfo; a
						// missing entry aborts the search.
						if(info == null) {
							throw new IllegalStateException();
						}

						AppInfo city = new AppInfo();
						city.setVersionName(cities[i]);
						city.setPackageName(info[0]);
						group.add(city);
					}
				}

				AppInfo[] groupArray = new AppInfo[group.size()];
				group.toArray(groupArray);
				provinceMatches.add(groupArray);
			}
			else {
				int i;
				for(i = 0; i < cities.length; ++i) {
					if(!cityInfo.containsKey(cities[i])) {
						throw new IllegalStateException();
					}

					if(!excluded.contains(cities[i])) {
						String[] info = (String[]) cityInfo.get(cities[i]);
						if(info == null) {
							throw new IllegalStateException();
						}

						// Each dotted field is split into its leading part and last segment, e.g.
						// "a.b.c" gives "a.b" and "c". An undotted "beijing" gives "" and
						// "beijing", so only the last segment can match.
						String reversedName = CityIndex.reverseDomain(info[0]);
						String namePrefix = CityIndex.leadingSegments(info[0]);
						String nameLast = CityIndex.lastSegment(info[0]);
						String spellingPrefix = CityIndex.leadingSegments(info[1]);
						String spellingLast = CityIndex.lastSegment(info[1]);
						String shortPrefix = CityIndex.leadingSegments(info[2]);
						String shortLast = CityIndex.lastSegment(info[2]);
						String alias = info[3].toLowerCase();
						if(lowerQuery == null) {
						}
						else if((!spellingLast.startsWith(lowerQuery)) && (!shortLast.startsWith(lowerQuery)) && (!nameLast.startsWith(lowerQuery)) && (!spellingPrefix.startsWith(lowerQuery)) && (!shortPrefix.startsWith(lowerQuery)) && (!namePrefix.startsWith(lowerQuery)) && (!alias.startsWith(lowerQuery))) {
						}
						else {
							AppInfo match = new AppInfo();
							match.setPackageName(reversedName);
							match.setLabel(provinceName);
							match.setVersionName(cities[i]);
							// Priority 4 is for a spelling match and priority 3 for a match on
							// short spelling, name or alias. versionCode is 1 when the query
							// prefixes a leading segment, e.g. "bei" against "beijing" sets
							// priority 4 and versionCode 0.
							if((!spellingLast.startsWith(lowerQuery)) && (!spellingPrefix.startsWith(lowerQuery))) {
								if((!shortLast.startsWith(lowerQuery)) && (!nameLast.startsWith(lowerQuery)) && (!shortPrefix.startsWith(lowerQuery)) && (!namePrefix.startsWith(lowerQuery)) && (!alias.startsWith(lowerQuery))) {
									if((shortPrefix.contains(lowerQuery)) || (namePrefix.contains(lowerQuery))) {
										match.setVersionCode(1);
									}
									else {
										match.setVersionCode(0);
									}

									match.setPriority(1);
								}
								else {
									if((!shortPrefix.startsWith(lowerQuery)) && (!namePrefix.startsWith(lowerQuery))) {
										match.setVersionCode(0);
									}
									else {
										match.setVersionCode(1);
									}

									match.setPriority(3);
								}
							}
							else {
								if(spellingPrefix.startsWith(lowerQuery)) {
									match.setVersionCode(1);
								}
								else {
									match.setVersionCode(0);
								}

								match.setPriority(4);
							}

							cityMatches.add(match);
						}
					}
				}
			}

			++index;
		}

		// Slot 0 holds the single-city matches; slots 1 and up hold the province groups in
		// descending header priority.
		AppInfo[][] result = new AppInfo[provinceMatches.size() + 1][];
		if(cityMatches.size() > 0) {
			AppInfo[] matches = new AppInfo[cityMatches.size()];
			result[0] = new AppInfo[cityMatches.size()];
			cityMatches.toArray(matches);
			// The single-city matches are ordered by AppInfo's own comparison.
			Arrays.sort(matches);
			result[0] = matches;
		}
		else {
			result[0] = new AppInfo[0];
		}

		if(provinceMatches.size() > 0) {
			CityIndex.sortResults(provinceMatches);
		}

		int i;
		for(i = 0; i < provinceMatches.size(); ++i) {
			result[i + 1] = (AppInfo[]) provinceMatches.get(i);
		}

		return result;
	}

	/**
	 * Returns every province group with excluded cities removed and no query filtering. Each group
	 * keeps its header even when all of its cities are excluded.
	 */
	final synchronized AppInfo[][] listAllCities(String[] excludedIds,
			String query, boolean international) {
		ArrayList groups = new ArrayList();
		HashSet excluded = new HashSet();
		for(String id : excludedIds) {
			excluded.add(id);
		}

		query.toLowerCase();
		for(String provinceName : (Set<String>) provinceCities.keySet()) {
			String[] cities = (String[]) provinceCities.get(provinceName);
			ArrayList group = new ArrayList();
			AppInfo header = new AppInfo();
			header.setLabel(provinceName);
			group.add(header);
			int i;
			for(i = 0; i < cities.length; ++i) {
				if(excluded.contains(cities[i])) {
				}
				else {
					String[] info = (String[]) cityInfo.get(cities[i]);
					if(info == null) {
						throw new IllegalStateException();
					}

					AppInfo city = new AppInfo();
					city.setVersionName(cities[i]);
					city.setPackageName(info[0]);
					group.add(city);
				}
			}

			AppInfo[] groupArray = new AppInfo[group.size()];
			group.toArray(groupArray);
			groups.add(groupArray);
		}

		// Slot 0 is always empty, slot 1 holds one title entry (domestic or international), and
		// province groups start at slot 2.
		AppInfo[][] result = new AppInfo[groups.size() + 2][];
		result[0] = new AppInfo[0];
		AppInfo[] titleGroup = new AppInfo[1];
		AppInfo title = new AppInfo();
		String titleText = "国内城市";
		if(international) {
			titleText = "国际城市";
		}

		title.setLabel(titleText);
		titleGroup[0] = title;
		result[1] = titleGroup;
		int i = 0;
		while(i < groups.size()) {
			result[i + 2] = (AppInfo[]) groups.get(i);
			++i;
		}

		return result;
	}

	/**
	 * Reverses dot-separated segments, e.g. "a.b.c" becomes "c.b.a"; an undotted value is returned
	 * unchanged.
	 */
	private static String reverseDomain(String value) {
		StringBuffer buffer = null;
		if(value.indexOf(".") == -1) {
		}
		else {
			buffer = new StringBuffer();
			String[] parts = CityLookup.splitString(value, '.');
			int i;
			for(i = parts.length - 1; i >= 0; --i) {
				buffer.append(parts[i]);
				if(i != 0) {
					buffer.append(".");
				}
			}

			value = buffer.toString();
		}

		return value;
	}

	/**
	 * Text after the last dot, e.g. "a.b.c" gives "c"; the whole value when there is no dot.
	 */
	private static String lastSegment(String value) {
		return value.indexOf(".") == -1 ? value : value.substring(value.lastIndexOf(".") + 1);
	}

	/**
	 * Text before the last dot, e.g. "a.b.c" gives "a.b"; "" when there is no dot.
	 */
	private static String leadingSegments(String value) {
		return value.indexOf(".") == -1 ? "" : value.substring(0,
				value.lastIndexOf("."));
	}

	/**
	 * Returns the stored city name (info[0]); it is null for unknown ids.
	 */
	public final synchronized String getCityName(String id) {
		return !cityInfo.containsKey(id) ? null : ((String[]) cityInfo.get(id))[0];
	}

	/**
	 * Maps a city name to its id, through nameToId.
	 */
	public final synchronized String getIdByName(String name) {
		return !nameToId.containsKey(name) ? null : (String) nameToId.get(name);
	}

	/**
	 * Returns null for ids that belong to no closed province group.
	 */
	public final synchronized String getProvince(String id) {
		return !cityToProvince.containsKey(id) ? null : (String) cityToProvince
				.get(id);
	}
}
