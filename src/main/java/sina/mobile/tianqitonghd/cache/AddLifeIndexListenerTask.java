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

    AddLifeIndexListenerTask(WeatherManager owner, WeatherUpdateListener listener)
    {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        // contains uses equals, so a listener equal to one already added is skipped too.
        if (!owner.lifeIndexListeners.contains(listener))
            owner.lifeIndexListeners.add(listener);
    }
}
