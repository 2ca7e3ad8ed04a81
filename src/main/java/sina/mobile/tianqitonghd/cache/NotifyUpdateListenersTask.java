/*
 * Runnable that dispatchUpdate posts. On the main thread it calls onWeatherSwitched on each
 * listener in updateListeners, in the order they were added.
 */
package sina.mobile.tianqitonghd.cache;

import java.util.Iterator;

final class NotifyUpdateListenersTask
    implements Runnable
{
    final WeatherManager owner;
    private final WeatherData city;

    NotifyUpdateListenersTask(WeatherManager owner, WeatherData city)
    {
        this.owner = owner;
        this.city = city;
    }

    @Override
    public final void run()
    {
        // After a failed base update, listeners get an empty WeatherData that carries only its
        // city code.
        Iterator iterator = owner.updateListeners.iterator();
        while (iterator.hasNext())
            ((WeatherSwitchListener)iterator.next()).onWeatherSwitched(city);
    }
}
