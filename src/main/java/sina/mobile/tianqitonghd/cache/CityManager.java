/*
 * A singleton that keeps the ordered list of the user's cities and the index of the selected one,
 * and tells each registered CityChangeListener about changes. Adding a city when no widget city
 * exists, or removing the widget's city, updates WidgetsService.currentCity, saves it to
 * preferences and broadcasts a widget update. Removed cities wait in removedCities until
 * saveCities writes the list to the database and drops their weather from WeatherManager, so
 * saveCities must follow removals for that cleanup to happen.
 */
package sina.mobile.tianqitonghd.cache;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;

import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.database.WeatherDatabase;
import sina.mobile.tianqitonghd.prefs.Preferences;
import sina.mobile.tianqitonghd.service.WidgetsService;

public final class CityManager {
	private static final CityManager instance = new CityManager();

	/**
	 * ArrayList accepts duplicates, so add always succeeds and addCity returns true for any
	 * non-null city.
	 */
	private ArrayList cities = new ArrayList();
	private ArrayList removedCities = new ArrayList();
	private ArrayList listeners = new ArrayList();
	private WeatherManager manager;
	private int currentIndex = 0;

	/**
	 * Takes the WeatherManager singleton once; saveCities uses it to drop the weather of removed
	 * cities.
	 */
	private CityManager() {
		manager = WeatherManager.getInstance();
	}

	public static CityManager getInstance() {
		return instance;
	}

	/**
	 * Calls listeners in registration order; the loop body is empty and each call sits in the
	 * update clause.
	 */
	private void notifyListeners(boolean listChanged) {
		for (Iterator iterator = listeners.iterator(); iterator.hasNext(); ((CityChangeListener) iterator
				.next()).onChanged(listChanged))
			;
	}

	public void addCities(ArrayList cityList) {
		if (cityList != null)
			cities.addAll(cityList);
	}

	public void addListener(CityChangeListener listener) {
		listeners.add(listener);
	}

	/**
	 * A new city becomes the selected one as the last entry, and becomes the widget city if none
	 * is set yet.
	 */
	public boolean addCity(CityInfo city) {
		if (city != null) {
			if (cities.add(city)) {
				removedCities.remove(city);
				currentIndex = cities.size() - 1;
				notifyListeners(true);
				if (WidgetsService.currentCity == null) {
					WidgetsService.currentCity = getCurrentCity();
					Preferences.saveWidgetCity(WidgetsService.currentCity);
					Intent intent = new Intent("sina.mobile.tianqitonghd.widgets_update");
					TqtHDApplication.appContext.sendBroadcast(intent);
				}
				return true;
			}
		}
		return false;
	}

	public void setCurrentIndex(int index) {
		// Indexes that are out of range or unchanged are ignored, and then no listener is told.
		if (currentIndex != index && index >= 0 && index < cities.size()) {
			currentIndex = index;
			notifyListeners(false);
		}
	}

	/**
	 * Sets the index without notifying anyone. Only an index above size resets to 0, so index
	 * equal to size, or a negative index, is stored as given and getCurrentCity then returns null.
	 */
	public void setCurrentIndexSilently(int index) {
		if (index > cities.size())
			index = 0;
		currentIndex = index;
	}

	public void replaceCities(ArrayList cityList) {
		if (cityList != null) {
			CityInfo city = getCurrentCity();
			cities.clear();
			cities.addAll(cityList);
			// Keeps the same city selected by matching its code in the new list, so a city that
			// moved from slot 0 to slot 2 leaves currentIndex at 2. A city not found falls back to
			// 0.
			currentIndex = cities.indexOf(city);
			if (currentIndex == -1)
				currentIndex = 0;
			notifyListeners(true);
		}
	}

	public void removeListener(CityChangeListener listener) {
		listeners.remove(listener);
	}

	public boolean removeCity(CityInfo city) {
		if (city != null) {
			// The index is read before removal so the selection can shift. With A,B,C and C
			// selected at 2, removing A gives 0 < 2, so the index becomes 1 and C stays selected.
			// Removing the selected last city moves the selection to the new last one, and
			// emptying the list leaves -1.
			int index = cities.indexOf(city);
			if (cities.remove(city)) {
				removedCities.add(city);
				if (index < currentIndex)
					currentIndex--;
				else if (index == currentIndex && currentIndex >= cities.size())
					currentIndex = cities.size() - 1;
				notifyListeners(true);
				// If the widget showed the removed city, it moves to the new current city, which
				// is null when the list is empty.
				if (WidgetsService.currentCity != null
						&& WidgetsService.currentCity.equals(city)) {
					WidgetsService.currentCity = getCurrentCity();
					Preferences.saveWidgetCity(WidgetsService.currentCity);
					Intent intent = new Intent("sina.mobile.tianqitonghd.widgets_update");
					TqtHDApplication.appContext.sendBroadcast(intent);
				}
				return true;
			}
		}
		return false;
	}
	
	public boolean isEmpty(){
		return cities.isEmpty();
	}

	public ArrayList getCities() {
		return cities;
	}

	/**
	 * Writes the current list first, then drains the removed queue and drops each city's weather
	 * by its code.
	 */
	public void saveCities() {
		WeatherDatabase.getInstance().saveCities(cities);
		synchronized (removedCities) {
			while (removedCities.size() > 0) {
				CityInfo city = (CityInfo) removedCities.remove(0);
				manager.removeCity(city.getCode());
			}
		}
	}

	public CityInfo getCurrentCity() {
		if (currentIndex >= 0 && currentIndex < cities.size())
			return (CityInfo) cities.get(currentIndex);
		else
			return null;
	}

	public int getCurrentIndex() {
		System.out.println(" getCurrent mCurrIndex = " + currentIndex);
		return currentIndex;
	}
}
