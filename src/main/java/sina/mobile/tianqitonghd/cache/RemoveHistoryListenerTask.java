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

    RemoveHistoryListenerTask(WeatherManager owner, WeatherLoadListener listener)
    {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        owner.historyListeners.remove(listener);
    }
}
