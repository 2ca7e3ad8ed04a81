package sina.mobile.tianqitonghd.cache;

import java.util.Iterator;

/**
 * Notifies airQualityListeners, which addAirQualityListener fills, after an air quality
 * result. It runs on the main thread.
 */
final class NotifyAirQualityListenersTask
    implements Runnable
{
    final WeatherManager owner;
    private final WeatherData city;

    NotifyAirQualityListenersTask(WeatherManager paramWeatherManager, WeatherData paramWeatherData)
    {
        owner = paramWeatherManager;
        city = paramWeatherData;
    }

    @Override
    public final void run()
    {

        Iterator localIterator = owner.airQualityListeners.iterator();
        while (localIterator.hasNext())
            ((WeatherRefreshListener)localIterator.next()).onWeatherRefreshed(city);
    }
}
