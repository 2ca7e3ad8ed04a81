/*
 * Runnable that removeUpdateListener posts. It drops a listener from updateListeners on the main
 * thread, and an absent listener changes nothing.
 */
package sina.mobile.tianqitonghd.cache;

final class RemoveUpdateListenerTask
    implements Runnable
{
    final WeatherManager owner;
    private final WeatherSwitchListener listener;

    RemoveUpdateListenerTask(WeatherManager owner, WeatherSwitchListener listener)
    {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        owner.updateListeners.remove(listener);
    }
}
