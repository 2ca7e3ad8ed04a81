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

    NotifyWarningListenersTask(WeatherManager owner, WeatherData city)
    {
        this.owner = owner;
        this.city = city;
    }

    @Override
    public final void run()
    {
        Iterator iterator = owner.warningListeners.iterator();
        while (iterator.hasNext())
            ((WeatherObserver)iterator.next()).onWeatherChanged(city);
    }
}
