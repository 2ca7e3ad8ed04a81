/*
 * Places each of the four widget providers on Robolectric's AppWidgetManager shadow and reads
 * their views. It checks the city, weather, air quality, solar and lunar date, icon and clock
 * fields against data fetched from the test server. A tap is simulated by clicking a widget view,
 * taking the service intent its PendingIntent started, and running WidgetsService with it the way
 * the system would. setUp resets shared state and starts the server before each test. The other
 * tests cover the minute timer, switching and removing cities, the update button, opening the app
 * and the clock, and cleanup when the services are destroyed.
 */
package sina.mobile.tianqitonghd.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sina.mobile.tianqitonghd.TestSupport.city;
import static sina.mobile.tianqitonghd.TestSupport.waitFor;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.AlarmClock;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.nlf.calendar.Lunar;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TestSupport;
import sina.mobile.tianqitonghd.cache.CityManager;
import sina.mobile.tianqitonghd.cache.CurrentWeather;
import sina.mobile.tianqitonghd.cache.DayForecast;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.cache.WeatherManager;
import sina.mobile.tianqitonghd.prefs.Preferences;
import sina.mobile.tianqitonghd.ui.MainTabActivity;
import sina.mobile.tianqitonghd.widgets.WidgetProvider4x1;
import sina.mobile.tianqitonghd.widgets.WidgetProvider4x2;
import sina.mobile.tianqitonghd.widgets.WidgetProvider5x1;
import sina.mobile.tianqitonghd.widgets.WidgetProvider5x2;

/** The four home-screen widgets on a stand-in home screen, and the service their taps and timer reach. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.HomeScreen.class)
public class WidgetsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final CityManager cities = CityManager.getInstance();
  /**
   * Set in setUp. place creates widgets on it, and getViewFor returns each widget's current views
   * for reading and clicking.
   */
  private ShadowAppWidgetManager home;

  /** The home screen's side: an update for a provider redraws every widget of it that is placed. */
  @Implements(AppWidgetManager.class)
  public static class HomeScreen extends ShadowAppWidgetManager {
    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
      // Forwards a provider-wide update to the id-based overload, passing every id placed for that
      // provider. This way one update redraws all of that provider's widgets, and getViewFor shows
      // the result.
      updateAppWidget(getAppWidgetIds(provider), views);
    }
  }

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
    TestSupport.server();
    // The shadow wraps the same AppWidgetManager instance the app obtains, so the app's updates
    // land on widgets placed through home.
    home = shadowOf(AppWidgetManager.getInstance(app));
  }

  @Test
  public void eachWidgetShowsItsCitysWeatherDateAndClock() throws Exception {
    // fetched adds the city and waits until its weather is fully loaded, so every widget placed
    // below draws real data.
    WeatherData weather = fetched("CHXX0008", "北京");
    CurrentWeather now = weather.getCurrent();
    DayForecast today = weather.getForecasts()[0], last = weather.getForecasts()[4];
    LocalDate date = LocalDate.now();
    // The solar date is month and day with Chinese suffixes; for example, March 7 gives 3月7日.
    String solar = date.getMonthValue() + "月" + date.getDayOfMonth() + "日";
    Lunar lunar = Lunar.fromDate(new Date());

    int id = place(WidgetProvider4x1.class, R.layout.widget_4x1);
    assertEquals("北京", text(id, R.id.widget4x1_uptext1));
    assertEquals(today.getLowTemp() + "/" + today.getHighTemp() + "°", text(id, R.id.widget4x1_downtext1));
    // The fifth day's label is the short Chinese weekday of its date. Because LocalDate.parse
    // reads the date, getDate must be in ISO yyyy-MM-dd form.
    assertEquals(LocalDate.parse(last.getDate()).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.CHINA), text(id, R.id.widget4x1_uptext5));
    assertEquals(last.getLowTemp() + "/" + last.getHighTemp() + "°", text(id, R.id.widget4x1_downtext5));

    id = place(WidgetProvider5x1.class, R.layout.widget_5x1);
    assertEquals("北京", text(id, R.id.widget5x1_city));
    assertEquals(now.getDescription(), text(id, R.id.widget5x1_weath));
    // The 5x1 air field reads "[level] description".
    assertEquals("[" + weather.getAirQuality().level + "] " + weather.getAirQuality().description, text(id, R.id.widget5x1_api));
    // The 5x1 date is the solar date followed by the narrow weekday in square brackets.
    assertEquals(solar + "[" + date.getDayOfWeek().getDisplayName(TextStyle.NARROW, Locale.CHINA) + "]", text(id, R.id.widget5x1_date));
    assertEquals(new SimpleDateFormat("HH:mm").format(new Date()), text(id, R.id.widget5x1_time));

    // The 4x2 and 5x2 layouts name their views widget<size>_<name>, so one loop checks both
    // through resource lookups by name.
    for (String size : new String[] {"4x2", "5x2"}) {
      id = size.equals("4x2") ? place(WidgetProvider4x2.class, R.layout.widget_4x2) : place(WidgetProvider5x2.class, R.layout.widget_5x2);
      assertEquals("北京", text(id, size, "city"));
      assertEquals(now.getDescription(), text(id, size, "weath"));
      assertEquals(now.getTemperature() + "°", text(id, size, "condition_temp"));
      assertEquals(today.getHighTemp() + "°", text(id, size, "forecast_temp_high"));
      assertEquals(today.getLowTemp() + "°", text(id, size, "forecast_temp_low"));
      assertEquals(now.getWind(), text(id, size, "wind"));
      assertEquals(solar, text(id, size, "date_solar"));
      assertEquals(date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.CHINA), text(id, size, "week"));
      // The lunar field only has to end with the lunar month plus 月 plus the day, so anything may
      // come before them.
      assertTrue(text(id, size, "date_lunar").endsWith(lunar.getMonthInChinese() + "月" + lunar.getDayInChinese()));
      // The icon must be the drawable at the current weather's index in the weathericons_appwidget
      // array.
      assertEquals(app.getResources().obtainTypedArray(R.array.weathericons_appwidget).getResourceId(now.getWeatherIndex(), 0),
          image(id, resource(size, "icon")));
    }
  }

  @Test
  public void cityWithoutWeatherYetShowsItsNameAndTheDate() {
    // The city is saved but no weather is fetched, so every widget can only show the name and the
    // date.
    cities.addCity(city("CHXX0116", "上海"));

    assertEquals("上海", text(place(WidgetProvider4x1.class, R.layout.widget_4x1), R.id.widget4x1_uptext1));
    assertEquals("上海", text(place(WidgetProvider5x1.class, R.layout.widget_5x1), R.id.widget5x1_city));
    int large = place(WidgetProvider4x2.class, R.layout.widget_4x2);
    assertEquals("上海", text(large, R.id.widget4x2_city));
    // With no weather, the description is empty rather than left at its layout text.
    assertEquals("", text(large, R.id.widget4x2_weath));
    assertEquals(LocalDate.now().getMonthValue() + "月" + LocalDate.now().getDayOfMonth() + "日", text(large, R.id.widget4x2_date_solar));
    assertEquals("上海", text(place(WidgetProvider5x2.class, R.layout.widget_5x2), R.id.widget5x2_city));
  }

  @Test
  public void minuteTimerRedrawsTheClocks() {
    // Clock fields are cleared to placeholders first, so the checks below pass only if the timer
    // task redraws them.
    int small = place(WidgetProvider5x1.class, R.layout.widget_5x1);
    int large = place(WidgetProvider5x2.class, R.layout.widget_5x2);
    ((TextView) home.getViewFor(small).findViewById(R.id.widget5x1_time)).setText("--:--");
    ((ImageView) home.getViewFor(large).findViewById(R.id.widget5x2_minute_ten)).setImageDrawable(null);

    // The task runs once, directly, on a freshly created service instead of waiting for a Timer.
    // Idling the main looper afterwards lets any work the task posted finish before the views are
    // read.
    new WidgetsTimerTask(Robolectric.buildService(WidgetsService.class).create().get()).run();
    shadowOf(Looper.getMainLooper()).idle();

    String time = new SimpleDateFormat("HH:mm").format(new Date());
    assertEquals(time, text(small, R.id.widget5x1_time));
    // Each character of HH:mm maps to the drawable widget_clock_<c>. Indices 0 and 1 are the hour
    // digits and 3 and 4 the minute digits; index 2 is the colon. The views named minute_* hold
    // the hours and second_* hold the minutes. For example, "09:45" gives widget_clock_0, 9, 4 and
    // 5.
    assertEquals(digit(time.charAt(0)), image(large, R.id.widget5x2_minute_ten));
    assertEquals(digit(time.charAt(1)), image(large, R.id.widget5x2_minute_one));
    assertEquals(digit(time.charAt(3)), image(large, R.id.widget5x2_second_ten));
    assertEquals(digit(time.charAt(4)), image(large, R.id.widget5x2_second_one));
  }

  @Test
  public void tappingTheCityLabelMovesEveryWidgetToTheNextCity() {
    cities.addCity(city("CHXX0008", "北京"));
    cities.addCity(city("CHXX0116", "上海"));
    int small = place(WidgetProvider5x1.class, R.layout.widget_5x1);
    int large = place(WidgetProvider4x2.class, R.layout.widget_4x2);
    // Widgets start on the first saved city, 北京.
    assertEquals("北京", text(large, R.id.widget4x2_city));

    // The city label is tapped on only one widget, yet both widgets change. The new city is also
    // written to Preferences as the widget city.
    run(tap(large, R.id.widget4x2_city));

    assertEquals("上海", text(small, R.id.widget5x1_city));
    assertEquals("上海", text(large, R.id.widget4x2_city));
    assertEquals("CHXX0116", Preferences.getWidgetCity().getCode());
  }

  @Test
  public void removingTheWidgetCityMovesEveryWidgetToTheAppsCity() {
    cities.addCity(city("CHXX0008", "北京"));
    cities.addCity(city("CHXX0116", "上海"));
    int small = place(WidgetProvider4x1.class, R.layout.widget_4x1);
    int large = place(WidgetProvider5x2.class, R.layout.widget_5x2);

    // The widget city is removed; idling the looper lets the resulting redraw run before the
    // widgets are read.
    cities.removeCity(city("CHXX0008", "北京"));
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals("上海", text(small, R.id.widget4x1_uptext1));
    assertEquals("上海", text(large, R.id.widget5x2_city));
  }

  @Test
  public void updateButtonFetchesRedrawsAndToastsSuccess() throws Exception {
    cities.addCity(city("CHXX0008", "北京"));
    int id = place(WidgetProvider5x2.class, R.layout.widget_5x2);
    // Nothing has been fetched yet, so the description is empty.
    assertEquals("", text(id, R.id.widget5x2_weath));

    run(tap(id, R.id.widget5x2_update));
    // The fetch runs asynchronously, so the test waits until the description fills in.
    waitFor(() -> !text(id, R.id.widget5x2_weath).isEmpty());

    // The "updating" toast must have appeared at some point, and the success toast must be the
    // latest one.
    assertTrue(ShadowToast.showedToast(app.getString(R.string.widgets_updating)));
    assertEquals(WeatherManager.getInstance().getCity("CHXX0008").getCurrent().getDescription(), text(id, R.id.widget5x2_weath));
    assertEquals(app.getString(R.string.widgets_updating_true), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void updateButtonFetchesTheWidgetsCityWhenTheAppShowsAnother() throws Exception {
    cities.addCity(city("CHXX0008", "北京"));
    cities.addCity(city("CHXX0116", "上海"));
    int id = place(WidgetProvider4x2.class, R.layout.widget_4x2);
    // The request count is noted so that skip(before) looks only at requests caused by this tap.
    int before = TestSupport.server().requests().size();

    run(tap(id, R.id.widget4x2_update));
    waitFor(() -> !text(id, R.id.widget4x2_weath).isEmpty());

    assertEquals("北京", text(id, R.id.widget4x2_city));
    // The tap fetches the widget's city, CHXX0008, and sends no request that mentions the other
    // saved city.
    assertTrue(TestSupport.server().requests().stream().skip(before).anyMatch(r -> r.startsWith("/app/update.php?city=CHXX0008")));
    assertTrue(TestSupport.server().requests().stream().skip(before).noneMatch(r -> r.contains("CHXX0116")));
  }

  @Test
  public void updateOfACityTheServerDoesNotKnowToastsFailure() throws Exception {
    // The server does not know this code, so the update ends in the failure toast and no weather
    // is drawn.
    cities.addCity(city("XXXX0000", "无名"));
    int id = place(WidgetProvider4x2.class, R.layout.widget_4x2);

    run(tap(id, R.id.widget4x2_update));
    waitFor(() -> app.getString(R.string.widgets_updating_false).equals(ShadowToast.getTextOfLatestToast()));

    assertEquals("", text(id, R.id.widget4x2_weath));
  }

  @Test
  public void updateWithoutNetworkOnlyToasts() {
    cities.addCity(city("CHXX0008", "北京"));
    int id = place(WidgetProvider4x2.class, R.layout.widget_4x2);
    // A null active network makes the device look offline; the tap should only toast no_net and
    // send nothing.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    int before = TestSupport.server().requests().size();

    run(tap(id, R.id.widget4x2_update));

    assertEquals(app.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
    assertEquals(before, TestSupport.server().requests().size());
  }

  @Test
  public void tappingTheWidgetOpensTheAppOnTheWidgetCity() {
    cities.addCity(city("CHXX0008", "北京"));
    cities.addCity(city("CHXX0116", "上海"));
    int id = place(WidgetProvider4x1.class, R.layout.widget_4x1);

    run(tap(id, R.id.widget4x1_layout));

    // Tapping the widget body makes the widget's city the app's current city before the main
    // screen opens.
    assertEquals("北京", cities.getCurrentCity().getName());
    Intent opened = shadowOf(app).getNextStartedActivity();
    assertEquals(MainTabActivity.class.getName(), opened.getComponent().getClassName());
    // The activity is started from outside any activity, which on Android needs
    // FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP is checked along with it.
    assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags());
  }

  @Test
  public void tappingTheClockOpensTheClockApp() {
    int id = place(WidgetProvider5x1.class, R.layout.widget_5x1);

    // The clock's click starts an activity directly rather than the service, so this test bypasses
    // tap and run.
    home.getViewFor(id).findViewById(R.id.widget5x1_time).performClick();

    assertEquals(AlarmClock.ACTION_SHOW_ALARMS, shadowOf(app).getNextStartedActivity().getAction());
  }

  @Test
  public void destroyedServicesLeaveNoReceiverTimerOrRefreshLoopBehind() throws Exception {
    // The service is created and destroyed at once; after that, no WidgetsUpdateReceiver may still
    // be registered.
    WidgetsService widgets = Robolectric.buildService(WidgetsService.class).create().destroy().get();
    assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver instanceof WidgetsUpdateReceiver));
    // The private timer field is read by reflection. Timer.schedule throws IllegalStateException
    // only once the timer has been cancelled.
    Field timer = WidgetsService.class.getDeclaredField("timer");
    timer.setAccessible(true);
    assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(widgets)).schedule(new TimerTask() {
      @Override
      public void run() {}
    }, 1000));

    RefreshService refresh = Robolectric.buildService(RefreshService.class).create().destroy().get();
    // After destroy, refreshHandler must hold no pending message with what 0.
    assertFalse(refresh.refreshHandler.hasMessages(0));
  }

  private WeatherData fetched(String id, String name) throws InterruptedException {
    cities.addCity(city(id, name));
    WeatherManager.getInstance().requestUpdate(id);
    waitFor(() -> WeatherManager.getInstance().getCity(id) != null && WeatherManager.getInstance().getCity(id).isFullyLoaded());
    return WeatherManager.getInstance().getCity(id);
  }

  private int place(Class<? extends AppWidgetProvider> provider, int layout) {
    return home.createWidget(provider, layout);
  }

  /** Taps a view of a placed widget and gives the intent its PendingIntent starts the service with. */
  private Intent tap(int widget, int view) {
    // Each call removes one queued start, so the loop empties the queue, and the intent returned
    // below comes from this click alone.
    while (shadowOf(app).getNextStartedService() != null) {}
    home.getViewFor(widget).findViewById(view).performClick();
    return shadowOf(app).getNextStartedService();
  }

  /** Runs the service the way the system would for the intent: resolved through the manifest, created, started. */
  private void run(Intent intent) {
    // Resolving through the package manager checks that the manifest routes the intent to
    // WidgetsService. startCommand passes flags 0 and startId 1, and idling the looper runs
    // whatever the service posted.
    assertEquals(WidgetsService.class.getName(), app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
    Robolectric.buildService(WidgetsService.class, intent).create().startCommand(0, 1);
    shadowOf(Looper.getMainLooper()).idle();
  }

  private int digit(char c) {
    // Maps a clock character to its drawable; for example, '7' gives widget_clock_7.
    return app.getResources().getIdentifier("widget_clock_" + c, "drawable", app.getPackageName());
  }

  private int resource(String size, String name) {
    // For example, ("4x2", "city") gives widget4x2_city. getIdentifier returns 0 when no such id
    // exists.
    return app.getResources().getIdentifier("widget" + size + "_" + name, "id", app.getPackageName());
  }

  private String text(int widget, String size, String name) {
    return text(widget, resource(size, name));
  }

  private String text(int widget, int view) {
    return ((TextView) home.getViewFor(widget).findViewById(view)).getText().toString();
  }

  private int image(int widget, int view) {
    // getCreatedFromResId reports which drawable resource the ImageView's current image came from.
    return shadowOf(((ImageView) home.getViewFor(widget).findViewById(view)).getDrawable()).getCreatedFromResId();
  }
}
