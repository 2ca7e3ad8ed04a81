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

    NotifyLifeIndexListenersTask(WeatherManager owner, WeatherData city)
    {
        this.owner = owner;
        this.city = city;
    }

    @Override
    public final void run()
    {
        // Every listener receives the same city instance, possibly null, in the list's iteration
        // order, all within this one run.
        Iterator iterator = owner.lifeIndexListeners.iterator();
        while (iterator.hasNext())
            ((WeatherUpdateListener)iterator.next()).onWeatherUpdated(city);
    }
}
