package sina.mobile.tianqitonghd.cache;

/**
 * Removes one observer from warningListeners when run; absent observers are ignored.
 */
final class RemoveObserverTask implements Runnable {

	final WeatherManager manager;

	private final WeatherObserver observer;

	RemoveObserverTask(WeatherManager manager, WeatherObserver observer) {
		this.manager = manager;
		this.observer = observer;
	}

	public void run() {
		manager.warningListeners.remove(observer);
	}

}
