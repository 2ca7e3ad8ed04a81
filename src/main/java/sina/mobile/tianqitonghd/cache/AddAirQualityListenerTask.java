package sina.mobile.tianqitonghd.cache;

/**
 * Adds the listener to airQualityListeners on the main thread, skipping duplicates, so each
 * event is delivered at most once.
 */
final class AddAirQualityListenerTask
    implements Runnable
{
    final WeatherManager owner;
    private final WeatherRefreshListener listener;

    AddAirQualityListenerTask(WeatherManager paramWeatherManager, WeatherRefreshListener paramWeatherRefreshListener)
    {
        owner = paramWeatherManager;
        listener = paramWeatherRefreshListener;
    }

    @Override
    public final void run()
    {
        if (!owner.airQualityListeners.contains(listener))
            owner.airQualityListeners.add(listener);
    }
}
