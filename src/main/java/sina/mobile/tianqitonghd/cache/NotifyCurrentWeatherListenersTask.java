package sina.mobile.tianqitonghd.cache;

import java.util.Iterator;

/**
 * Notifies historyListeners, which addCurrentWeatherListener fills, with onWeatherUpdated. The
 * city may be null when it was removed.
 */
final class NotifyCurrentWeatherListenersTask
    implements Runnable
{
    final WeatherManager owner;
    private final WeatherData city;

    NotifyCurrentWeatherListenersTask(WeatherManager paramWeatherManager, WeatherData paramWeatherData)
    {
        owner = paramWeatherManager;
        city = paramWeatherData;
    }

    @Override
    public final void run()
    {
        Iterator localIterator = owner.historyListeners.iterator();
        while (localIterator.hasNext())
            ((WeatherUpdateListener)localIterator.next()).onWeatherUpdated(city);
    }
}
