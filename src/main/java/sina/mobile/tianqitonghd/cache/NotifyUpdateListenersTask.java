package sina.mobile.tianqitonghd.cache;

import java.util.Iterator;

/**
 * Calls onWeatherSwitched on every updateListener, on the main thread. A listener must not add or
 * remove itself inside the callback.
 */
final class NotifyUpdateListenersTask
    implements Runnable
{
    final WeatherManager owner;
    private final WeatherData city;

    NotifyUpdateListenersTask(WeatherManager paramWeatherManager, WeatherData paramWeatherData)
    {
        owner = paramWeatherManager;
        city = paramWeatherData;
    }

    @Override
    public final void run()
    {
        Iterator localIterator = owner.updateListeners.iterator();
        while (localIterator.hasNext())
            ((WeatherSwitchListener)localIterator.next()).onWeatherSwitched(city);
    }
}
