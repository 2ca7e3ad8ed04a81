package sina.mobile.tianqitonghd.cache;

/**
 * Removes from historyListeners, the list that addHistoryListener fills. Removing an absent
 * listener does nothing.
 */
final class RemoveHistoryListenerTask
    implements Runnable
{
    final WeatherManager owner;
    private final WeatherLoadListener listener;

    RemoveHistoryListenerTask(WeatherManager paramWeatherManager, WeatherLoadListener paramWeatherLoadListener)
    {
        owner = paramWeatherManager;
        listener = paramWeatherLoadListener;
    }

    @Override
    public final void run()
    {
        owner.historyListeners.remove(listener);
    }
}
