package sina.mobile.tianqitonghd.cache;

/**
 * Adds an observer to warningListeners at most once when run; repeated adds do nothing.
 */
final class AddObserverTask implements Runnable {

	final WeatherManager manager;

	private final WeatherObserver observer;

	AddObserverTask(WeatherManager manager, WeatherObserver observer) {
		this.manager = manager;
		this.observer = observer;
	}

	public void run() {
		if (!manager.warningListeners.contains(observer)) {
			manager.warningListeners.add(observer);
		}
	}
}
