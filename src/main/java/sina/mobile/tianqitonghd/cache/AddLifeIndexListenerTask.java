package sina.mobile.tianqitonghd.cache;

/**
 * Adds the listener to lifeIndexListeners on the main thread, skipping duplicates, so each event is
 * delivered at most once.
 */
final class AddLifeIndexListenerTask
    implements Runnable
{
    final WeatherManager owner;
    private final WeatherUpdateListener listener;

    AddLifeIndexListenerTask(WeatherManager paramWeatherManager, WeatherUpdateListener paramWeatherUpdateListener)
    {
        owner = paramWeatherManager;
        listener = paramWeatherUpdateListener;
    }

    @Override
    public final void run()
    {
        if (!owner.lifeIndexListeners.contains(listener))
            owner.lifeIndexListeners.add(listener);
    }
}
