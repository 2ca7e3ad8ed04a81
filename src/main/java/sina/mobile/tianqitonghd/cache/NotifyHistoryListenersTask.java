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

    NotifyHistoryListenersTask(WeatherManager owner, WeatherData city)
    {
        this.owner = owner;
        this.city = city;
    }

    @Override
    public final void run()
    {
        Iterator iterator = owner.historyListeners.iterator();
        while (iterator.hasNext())
            ((WeatherLoadListener)iterator.next()).onWeatherLoaded(city);
    }
}
