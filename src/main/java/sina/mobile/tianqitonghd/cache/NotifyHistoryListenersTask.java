package sina.mobile.tianqitonghd.cache;

import java.util.Iterator;

/**
 * Notifies historyListeners, which addHistoryListener fills, after a history result. This happens
 * even when the result failed.
 */
final class NotifyHistoryListenersTask
    implements Runnable
{
    final WeatherManager owner;
    private final WeatherData city;

    NotifyHistoryListenersTask(WeatherManager paramWeatherManager, WeatherData paramWeatherData)
    {
        owner = paramWeatherManager;
        city = paramWeatherData;
    }

    @Override
    public final void run()
    {
        Iterator localIterator = owner.historyListeners.iterator();
        while (localIterator.hasNext())
            ((WeatherLoadListener)localIterator.next()).onWeatherLoaded(city);
    }
}
