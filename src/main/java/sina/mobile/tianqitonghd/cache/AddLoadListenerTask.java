package sina.mobile.tianqitonghd.cache;

/**
 * Adds a load listener to historyListeners at most once when run.
 */
final class AddLoadListenerTask implements Runnable {

	final WeatherManager manager;

	private final WeatherLoadListener listener;

	AddLoadListenerTask(WeatherManager manager, WeatherLoadListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	public void run() {
		if (!manager.historyListeners.contains(listener)) {
			manager.historyListeners.add(listener);
		}
	}
}
