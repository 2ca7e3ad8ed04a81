package sina.mobile.tianqitonghd.cache;

import java.util.Iterator;

/**
 * Notifies lifeIndexListeners, which addLifeIndexListener fills, with onWeatherUpdated. The
 * city may be null when it was removed.
 */
final class NotifyLifeIndexListenersTask
    implements Runnable
{
    final WeatherManager owner;
    private final WeatherData city;

    NotifyLifeIndexListenersTask(WeatherManager paramWeatherManager, WeatherData paramWeatherData)
    {
        owner = paramWeatherManager;
        city = paramWeatherData;
    }

    @Override
    public final void run()
    {
        Iterator localIterator = owner.lifeIndexListeners.iterator();
        while (localIterator.hasNext())
            ((WeatherUpdateListener)localIterator.next()).onWeatherUpdated(city);
    }
}
