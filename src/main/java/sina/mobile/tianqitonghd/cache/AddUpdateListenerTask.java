/*
 * Runnable that WeatherManager.addUpdateListener posts to the main thread. It adds a
 * WeatherSwitchListener to updateListeners unless the list already holds it.
 */
package sina.mobile.tianqitonghd.cache;

final class AddUpdateListenerTask
    implements Runnable
{
    final WeatherManager owner;
    private final WeatherSwitchListener listener;

    AddUpdateListenerTask(WeatherManager owner, WeatherSwitchListener listener)
    {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void run()
    {
        if (!owner.updateListeners.contains(listener))
            owner.updateListeners.add(listener);
    }
}
