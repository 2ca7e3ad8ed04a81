package sina.mobile.tianqitonghd.cache;

/**
 * Removes the listener from airQualityListeners, the same list AddAirQualityListenerTask
 * fills. Absent listeners are ignored.
 */
final class RemoveAirQualityListenerTask
    implements Runnable
{
    final WeatherManager owner;
    private final WeatherRefreshListener listener;

    RemoveAirQualityListenerTask(WeatherManager owner, WeatherRefreshListener listener)
    {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        owner.airQualityListeners.remove(listener);
    }
}
