package sina.mobile.tianqitonghd.cache;

import java.util.Iterator;

/**
 * Notifies warningListeners, which addWarningListener fills, after new alerts are stored. It
 * runs on the main thread.
 */
final class NotifyWarningListenersTask
    implements Runnable
{
    final WeatherManager owner;
    private final WeatherData city;

    NotifyWarningListenersTask(WeatherManager paramWeatherManager, WeatherData paramWeatherData)
    {
        owner = paramWeatherManager;
        city = paramWeatherData;
    }

    @Override
    public final void run()
    {
        Iterator localIterator = owner.warningListeners.iterator();
        while (localIterator.hasNext())
            ((WeatherObserver)localIterator.next()).onWeatherChanged(city);
    }
}
