package sina.mobile.tianqitonghd.cache;

/**
 * Removes the listener from historyListeners, the same list AddCurrentWeatherListenerTask fills.
 * Absent listeners are ignored.
 */
final class RemoveCurrentWeatherListenerTask
    implements Runnable
{
    final WeatherManager owner;
    private final WeatherUpdateListener listener;

    RemoveCurrentWeatherListenerTask(WeatherManager paramWeatherManager, WeatherUpdateListener paramWeatherUpdateListener)
    {
        owner = paramWeatherManager;
        listener = paramWeatherUpdateListener;
    }

    @Override
    public final void run()
    {
        owner.historyListeners.remove(listener);
    }
}
