/*
 * Exercises WeatherManager against the local test server. It covers the full fetch chain with its
 * completion broadcast, saving and reloading across a restart, an unknown city, a failing
 * follow-up request, a refresh with no network, and the parsers called directly. setUp first
 * resets the singletons, then adds one listener of each kind that records its event as text, and a
 * receiver that records each completion broadcast's updateOver flag. The tests wait on these
 * records while the main looper is run.
 */
package sina.mobile.tianqitonghd.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sina.mobile.tianqitonghd.TestSupport.city;
import static sina.mobile.tianqitonghd.TestSupport.waitFor;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TestSupport;
import sina.mobile.tianqitonghd.async.RequestParams;
import sina.mobile.tianqitonghd.async.RequestTask;
import sina.mobile.tianqitonghd.cache.parser.WarningParser;
import sina.mobile.tianqitonghd.cache.parser.WeatherParser;
import sina.mobile.tianqitonghd.resource.WeatherResources;

@RunWith(RobolectricTestRunner.class)
public class WeatherManagerTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final WeatherManager manager = WeatherManager.getInstance();
  /**
   * A sorted set stores each event once however often it fires, so size checks count distinct
   * kinds of event, and comparing with Set.of ignores order.
   */
  private final Set<String> heard = new TreeSet<>();
  /**
   * One entry per completion broadcast, in arrival order, holding its updateOver extra, or false
   * when the extra is absent.
   */
  private final List<Boolean> completions = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    // Clears the process-wide singletons an earlier test left behind before this test's listeners
    // are added.
    TestSupport.reset();
    TestSupport.server();
    // Each listener kind gets its own prefix, so the assertions can tell which notification fired
    // for which city code.
    manager.addUpdateListener(w -> heard.add("switched " + w.getCityCode()));
    manager.addLifeIndexListener(w -> heard.add("life index " + w.getCityCode()));
    manager.addAirQualityListener(w -> heard.add("air " + w.getCityCode()));
    manager.addWarningListener(w -> heard.add("warnings " + w.getCityCode()));
    manager.addHistoryListener(w -> heard.add("history " + w.getCityCode()));
    app.registerReceiver(new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        completions.add(intent.getBooleanExtra("updateOver", false));
      }
    }, new IntentFilter("sina.mobile.tianqitonghd.update_weather_complete"));
  }

  @Test
  public void fetchRunsTheChainNotifiesSavesAndLoadsAgainAtStart() throws Exception {
    CityManager.getInstance().addCity(city("CHXX0008", "北京"));
    manager.requestUpdate("CHXX0008");
    // Five distinct entries mean every listener kind fired for the city; the completion broadcast
    // is waited for as well.
    waitFor(() -> !completions.isEmpty() && heard.size() == 5);

    assertEquals(List.of(true), completions);
    assertEquals(Set.of("switched CHXX0008", "life index CHXX0008", "air CHXX0008",
        "warnings CHXX0008", "history CHXX0008"), heard);
    WeatherData weather = manager.getCity("CHXX0008");
    assertEquals("北京", weather.getCityName());
    assertEquals(LocalDate.now().toString(), weather.getForecasts()[0].getDate());
    // getToday holds the day before forecast 0; for a run on day N, forecast 0 is dated N and
    // getToday is dated N-1.
    assertEquals(LocalDate.now().minusDays(1).toString(), weather.getToday().getDate());
    assertNotNull(weather.getLifeIndex().getClothDetail());
    assertNotNull(weather.getAirQuality().description);
    WarningInfo warning = (WarningInfo) weather.getAlerts().get(0);
    assertEquals("中国天气网", warning.getWebsite());
    assertEquals("暴雨", warning.getType());

    // The next start reads the cities and the weather back from the database.
    CityManager.getInstance().saveCities();
    // The reset followed by onCreate acts as a fresh start, so the values checked below can only
    // come from what was saved.
    TestSupport.reset();
    app.onCreate();
    assertEquals("北京", ((CityInfo) CityManager.getInstance().getCities().get(0)).getName());
    WeatherData loaded = manager.getCity("CHXX0008");
    // Samples each part of the record, current, forecast 4, today, life index, air and warnings,
    // against the fetched copy.
    assertEquals(weather.getCurrent().getTemperature(), loaded.getCurrent().getTemperature());
    assertEquals(weather.getForecasts()[4].getDayText(), loaded.getForecasts()[4].getDayText());
    assertEquals(weather.getToday().getDate(), loaded.getToday().getDate());
    assertEquals(weather.getLifeIndex().getClothDetail(), loaded.getLifeIndex().getClothDetail());
    assertEquals(weather.getAirQuality().level, loaded.getAirQuality().level);
    assertEquals(warning.getContent(), ((WarningInfo) loaded.getAlerts().get(0)).getContent());
  }

  @Test
  public void unknownCityReportsFailureAndKeepsTheCache() throws Exception {
    manager.requestUpdate("XXXX0000");
    // A failed fetch is expected to send only the switch notification, so this waits for any event
    // rather than five.
    waitFor(() -> !completions.isEmpty() && !heard.isEmpty());

    assertEquals(List.of(false), completions);
    assertEquals(Set.of("switched XXXX0000"), heard);
    // The city that failed is not put in the cache.
    assertNull(manager.getCity("XXXX0000"));
  }

  @Test
  public void failedFollowUpStillCompletesAndSaves() throws Exception {
    // The assertions show that for this code the air follow-up fails while the main weather
    // arrives.
    manager.requestUpdate("CHXX0017");
    waitFor(() -> !completions.isEmpty());

    assertEquals(List.of(true), completions);
    assertFalse(heard.contains("air CHXX0017"));
    WeatherData weather = manager.getCity("CHXX0017");
    // The AirQuality was never filled, yet the record counts as fully loaded, so a failed
    // follow-up neither blocks completion nor stops the save.
    assertNull(weather.getAirQuality().level);
    assertTrue(weather.isFullyLoaded());
    assertEquals("重庆", weather.getCityName());
  }

  @Test
  public void refreshWithoutNetworkOnlyShowsTheToast() throws Exception {
    CityManager.getInstance().addCity(city("CHXX0116", "上海"));
    ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null active network makes the app treat the device as offline.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    // The request count is taken first, so an equal count afterwards proves the refresh sent
    // nothing to the server.
    int before = TestSupport.server().requests().size();

    manager.refreshAllCities();

    assertEquals(app.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
    assertEquals(before, TestSupport.server().requests().size());
  }

  @Test
  public void aRequestGivenOneParameterObjectRuns() throws Exception {
    // Runs a RequestTask on its own with a single RequestParams argument; the listener receives
    // the parsed warning list as the response data.
    RequestTask task = new RequestTask(new WarningParser());
    List<Object> data = new ArrayList<>();
    task.setListener(response -> data.add(response.getData()));
    RequestParams params = new RequestParams();
    params.put("url", "http://api.weather.example/app/warning.php?city=CHXX0008");
    task.execute(params);
    waitFor(() -> !data.isEmpty());
    // One warning in the reply gives a list of one.
    assertEquals(1, ((List<?>) data.get(0)).size());
  }

  @Test
  public void everyWarningOfAReplyIsKeptAndAnIconFollowsTheCodeAlone() {
    List<?> warnings = (List<?>) new WarningParser().parse(xml("<warnings website=\"w\" address=\"a\">\n"
        + "  <warning level=\"黄色\" type=\"暴雨\" pubdate=\"p\">m</warning>\n</warnings>"));
    assertEquals(1, warnings.size());

    // Both warning elements inside a weather reply end up in getAlerts, not only the first.
    WeatherData weather = (WeatherData) new WeatherParser().parse(xml("<weather valid=\"yes\" pubdate=\"2026-12-13 10:00\""
        + " gmt=\"2026-12-13 02:00\" citycode=\"CHXX0008\" location=\"北京\"><condition code=\"0\" temp=\"1\""
        + " wind=\"北风\" humidity=\"40\"/><warning level=\"黄色\" type=\"暴雨\" pubdate=\"p\"/>"
        + "<warning level=\"蓝色\" type=\"大风\" pubdate=\"p\"/></weather>"));
    assertEquals(2, weather.getAlerts().size());
    int icon = weather.getCurrent().getIconResource();
    // The expected icon comes from condition code 0 alone, plus 50 at night; by day it looks up
    // getYcode(0), at night getYcode(0) + 50.
    assertEquals(WeatherResources.getTrendForecastYIcon(WeatherResources.getYcode(0) + (weather.isDaytime() ? 0 : 50)), icon);
  }

  /**
   * Encodes as UTF-8, so the Chinese attribute values reach the parsers unchanged.
   */
  private static ByteArrayInputStream xml(String text) {
    return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
  }
}
