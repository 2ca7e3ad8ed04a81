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

    AddAirQualityListenerTask(WeatherManager owner, WeatherRefreshListener listener)
    {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        if (!owner.airQualityListeners.contains(listener))
            owner.airQualityListeners.add(listener);
    }
}
