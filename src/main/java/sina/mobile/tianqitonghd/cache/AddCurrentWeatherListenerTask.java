package sina.mobile.tianqitonghd.cache;

/**
 * Adds the listener to historyListeners on the main thread, skipping duplicates, so each event is
 * delivered at most once.
 */
final class AddCurrentWeatherListenerTask
    implements Runnable
{
    final WeatherManager owner;
    private final WeatherUpdateListener listener;

    AddCurrentWeatherListenerTask(WeatherManager paramWeatherManager, WeatherUpdateListener paramWeatherUpdateListener)
    {
        owner = paramWeatherManager;
        listener = paramWeatherUpdateListener;
    }

    @Override
    public final void run()
    {
        if (!owner.historyListeners.contains(listener))
            owner.historyListeners.add(listener);
    }
}
