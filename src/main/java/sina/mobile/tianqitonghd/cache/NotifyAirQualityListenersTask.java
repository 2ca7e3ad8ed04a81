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

    NotifyAirQualityListenersTask(WeatherManager owner, WeatherData city)
    {
        this.owner = owner;
        this.city = city;
    }

    @Override
    public final void run()
    {

        Iterator iterator = owner.airQualityListeners.iterator();
        while (iterator.hasNext())
            ((WeatherRefreshListener)iterator.next()).onWeatherRefreshed(city);
    }
}
