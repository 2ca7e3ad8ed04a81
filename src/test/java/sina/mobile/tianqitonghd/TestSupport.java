package sina.mobile.tianqitonghd;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import sina.mobile.tianqitonghd.async.NetworkState;
import sina.mobile.tianqitonghd.cache.CityInfo;
import sina.mobile.tianqitonghd.cache.CityManager;
import sina.mobile.tianqitonghd.cache.WeatherManager;
import sina.mobile.tianqitonghd.provider.TqtProvider;
import sina.mobile.tianqitonghd.service.WidgetsService;
import standin.WeatherServer;

/** Runs the weather stand-in for the tests and gives each test the app's singletons as at a new start. */
public final class TestSupport {
  /**
   * Started once per copy of this class and kept for every later test that copy runs.
   */
  private static WeatherServer server;

  /**
   * The stand-in, reached as the app's http and https proxy, with a trust store for its https side;
   * the app's URLs stay as they are. The JVM-wide properties are set on every call, as another
   * Robolectric sandbox (another copy of this class) may have pointed them at its own stand-in.
   */
  public static WeatherServer server() {
    if (server == null) server = WeatherServer.start(0);
    String port = String.valueOf(server.port());
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", port);
    System.setProperty("https.proxyHost", "127.0.0.1");
    System.setProperty("https.proxyPort", port);
    System.setProperty("javax.net.ssl.trustStore", server.trustStore());
    System.setProperty("javax.net.ssl.trustStorePassword", server.trustStorePassword());
    return server;
  }

  /** The process-wide state lives as long as the process; a test's new application gets a fresh copy. */
  public static void reset() throws Exception {
    set(TqtProvider.class, "sProviderClient", null);
    set(NetworkState.class, "cManager", RuntimeEnvironment.getApplication().getSystemService("connectivity"));
    // Above, the provider client is cleared and NetworkState is pointed at this application's
    // connectivity service, so a test that clears the active network reaches the app. Below, the
    // cached weather, the city list and the widget city are emptied.
    WeatherManager.getInstance().setCities(new HashMap());
    CityManager.getInstance().getCities().clear();
    WidgetsService.currentCity = null;
  }

  public static CityInfo city(String id, String name) {
    CityInfo city = new CityInfo();
    city.setCode(id);
    city.setName(name);
    return city;
  }

  /** Runs the main looper until done holds, while the app's worker threads answer. */
  public static void waitFor(BooleanSupplier done) throws InterruptedException {
    // The limit is 20 seconds for the workers' round trips; past it the test fails instead of
    // hanging.
    long end = System.currentTimeMillis() + 20000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
      // Work the workers post back to the main thread runs only when the main looper is idled
      // here.
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
  }

  /**
   * Writes a static field even when it is private; null clears it.
   */
  private static void set(Class<?> owner, String name, Object value) throws Exception {
    Field field = owner.getDeclaredField(name);
    field.setAccessible(true);
    field.set(null, value);
  }
}
