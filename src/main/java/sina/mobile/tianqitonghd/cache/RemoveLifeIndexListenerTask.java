package sina.mobile.tianqitonghd.cache;

/**
 * Removes the listener from lifeIndexListeners, the same list AddLifeIndexListenerTask fills.
 * Absent listeners are ignored.
 */
final class RemoveLifeIndexListenerTask
    implements Runnable
{
    final WeatherManager owner;
    private final WeatherUpdateListener listener;

    RemoveLifeIndexListenerTask(WeatherManager owner, WeatherUpdateListener listener)
    {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        // remove uses equals and drops only the first matching element.
        owner.lifeIndexListeners.remove(listener);
    }
}
