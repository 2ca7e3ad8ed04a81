/*
 * Drives the app's screens with Robolectric, using the RealTabActivity shadows listed in @Config
 * so the tab host behaves as on a device. The tests go from the splash screen to MainTabActivity
 * and through the city dialog's hot grid, typed search, province list and drag grid. They also
 * cover the weather, trend and life index pages, using weather fetched from the test server. setUp
 * clears shared state and static dialog flags that would otherwise carry over from one test to the
 * next. The helpers open the main screen through an ActivityController, switch tabs by passing on
 * the started intent, and read views by id.
 */
package sina.mobile.tianqitonghd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sina.mobile.tianqitonghd.TestSupport.city;
import static sina.mobile.tianqitonghd.TestSupport.waitFor;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TestSupport;
import sina.mobile.tianqitonghd.cache.AppInfo;
import sina.mobile.tianqitonghd.cache.CityInfo;
import sina.mobile.tianqitonghd.cache.CityManager;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.cache.WeatherManager;
import sina.mobile.tianqitonghd.ui.view.AirQualityDialog;
import sina.mobile.tianqitonghd.ui.view.CityDialog;
import sina.mobile.tianqitonghd.ui.view.WarningDialog;
import sina.mobile.tianqitonghd.ui.view.WeatherGraphView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabActivity.Group.class, RealTabActivity.Tabs.class, RealTabActivity.Host.class,
    RealTabActivity.Widget.class, RealTabActivity.Spec.class, RealTabActivity.NoSandbox.class})
public class MainScreenTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final CityManager cities = CityManager.getInstance();
  // Kept so switchTab can deliver a new intent to the same activity instance.
  private ActivityController<MainTabActivity> controller;

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
    TestSupport.server();
    RealTabActivity.prepare();
    // These dialog flags and the dialog mode are static, so they outlive a test in the same JVM
    // and are reset here.
    CityDialog.resetMode();
    WeatherActivity.pmDialogShowing = false;
    WeatherActivity.warnDialogShowing = false;
    // The record of killed processes is cleared because the back-press test checks whether the
    // process was killed.
    ShadowProcess.clearKilledProcesses();
    shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
  }

  @Test
  public void splashRefreshesSavedCitiesThenOpensTheMainScreenWithFourTabs() throws Exception {
    cities.addCity(city("CHXX0008", "北京"));
    LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
    // Advancing the paused main looper by 1.5 s runs the splash screen's delayed step. That step
    // starts MainTabActivity and finishes the splash.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    Intent next = shadowOf(launch).getNextStartedActivity();
    assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(launch.isFinishing());
    // The saved city's refresh runs asynchronously, so the test waits for its weather before
    // opening the main screen.
    waitFor(() -> loaded("CHXX0008"));

    MainTabActivity main = open(next);
    assertEquals(4, main.getTabWidget().getTabCount());
    assertTrue(main.getCurrentActivity() instanceof WeatherActivity);
    assertEquals("北京", text(main, R.id.main_city_name));
  }

  @Test
  public void withoutACityTheDialogOpensByItselfAndBackTwiceWithinTwoSecondsLeaves() {
    // With no saved city, the city dialog opens by itself.
    MainTabActivity main = open(new Intent());
    assertTrue(ShadowDialog.getLatestDialog() instanceof CityDialog);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());

    // On the first back press, the "press again" toast appears. After 2.1 s the window has
    // expired, so the second press only re-arms it, and the third press, which comes right after
    // it, kills the process.
    main.onBackPressed();
    assertEquals(app.getString(R.string.back_pressed), ShadowToast.getTextOfLatestToast());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    main.onBackPressed();
    assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    main.onBackPressed();
    assertTrue(ShadowProcess.wasKilled(Process.myPid()));
  }

  @Test
  public void hotCityIsFetchedAddedAndShown() throws Exception {
    MainTabActivity main = open(new Intent());
    CityDialog dialog = (CityDialog) ShadowDialog.getLatestDialog();
    GridView hot = dialog.findViewById(R.id.citys_hot_grid);
    // Position 0 of the hot grid is 北京. Choosing it adds the city, fetches its weather and closes
    // the dialog.
    hot.performItemClick(null, 0, 0);
    waitFor(() -> !cities.isEmpty());

    assertEquals("北京", ((CityInfo) cities.getCities().get(0)).getName());
    assertTrue(loaded("CHXX0008"));
    assertFalse(dialog.isShowing());
    assertEquals("北京", text(main, R.id.main_city_name));
    View page = main.getCurrentActivity().findViewById(R.id.weather_temp_txt);
    // The weather page's temperature text must contain the current temperature.
    assertTrue(((TextView) page).getText().toString().contains(current("CHXX0008").getCurrent().getTemperature()));
  }

  @Test
  public void typedSearchGroupsMatchesAndAddsTheChosenCityButAMissMatchesNothing() throws Exception {
    open(new Intent());
    CityDialog dialog = (CityDialog) ShadowDialog.getLatestDialog();
    TextView keyword = dialog.findViewById(R.id.key_word);
    ExpandableListView results = dialog.findViewById(R.id.citys);

    keyword.setText("zzzz");
    // "zzzz" matches nothing, so the children counted across every group add up to 0.
    assertEquals(0, childCount(results));

    keyword.setText("qd");
    assertEquals(View.VISIBLE, results.getVisibility());
    // The test reads the last group, whose first child begins with 青岛 for the initials "qd".
    int group = results.getExpandableListAdapter().getGroupCount() - 1;
    assertTrue(childName(results, group, 0).startsWith("青岛"));
    click(results, group, 0);
    waitFor(() -> !cities.isEmpty());
    assertEquals("CHXX0110", ((CityInfo) cities.getCities().get(0)).getCode());
    assertTrue(loaded("CHXX0110"));
  }

  @Test
  public void provinceListAddsACityOfThatProvince() throws Exception {
    open(new Intent());
    CityDialog dialog = (CityDialog) ShadowDialog.getLatestDialog();
    ((TextView) dialog.findViewById(R.id.key_word)).setText("sichuan");
    // "sichuan" matches a province. Tapping its first entry switches the dialog to that province's
    // list, titled 四川.
    click(dialog.findViewById(R.id.citys), 0, 0);
    ListView province = dialog.findViewById(R.id.citys_province_country);
    assertEquals(View.VISIBLE, province.getVisibility());
    assertEquals("四川", text(dialog.findViewById(R.id.city_dialog_title_name)));

    // List entries are AppInfo objects that carry their city code in getVersionName.
    assertEquals("CHXX0016", ((AppInfo) province.getItemAtPosition(0)).getVersionName());
    province.performItemClick(null, 0, 0);
    waitFor(() -> !cities.isEmpty());
    assertEquals("CHXX0016", ((CityInfo) cities.getCities().get(0)).getCode());
  }

  @Test
  public void citiesAreSelectedByTapReorderedByDragAndDeletedInEditMode() {
    cities.addCity(city("CHXX0008", "北京"));
    cities.addCity(city("CHXX0116", "上海"));
    cities.addCity(city("CHXX0037", "广州"));
    MainTabActivity main = open(new Intent());
    main.findViewById(R.id.main_city_name).performClick();
    CityDialog dialog = (CityDialog) ShadowDialog.getLatestDialog();
    // Idling lets the grid lay out, so the cells have a size before the touch coordinates are
    // computed.
    shadowOf(Looper.getMainLooper()).idle();
    View grid = dialog.findViewById(R.id.city_dialog_dragviews);
    View first = dialog.findViewById(R.id.item_1);
    // The coordinates assume cells of equal width in one row. Cell k's centre is at (x + k*step,
    // y); with 100-pixel cells, the first three centres are at 50, 150 and 250.
    int x = first.getWidth() / 2, y = first.getHeight() / 2, step = first.getWidth();

    // A tap on the second cell makes 上海 the current city.
    touch(grid, MotionEvent.ACTION_DOWN, x + step, y);
    touch(grid, MotionEvent.ACTION_UP, x + step, y);
    assertEquals("上海", cities.getCurrentCity().getName());

    touch(grid, MotionEvent.ACTION_DOWN, x, y);
    // The host's long-press timer, which the paused looper doesn't run for a scrolling container.
    dialog.findViewById(R.id.container).performLongClick();
    // The first move takes the gesture from the pressed cell, the next one drags.
    touch(grid, MotionEvent.ACTION_MOVE, x + step, y);
    touch(grid, MotionEvent.ACTION_MOVE, x + 2 * step, y);
    touch(grid, MotionEvent.ACTION_UP, x + 2 * step, y);
    // The first cell, 北京, is pressed, long-pressed and dragged two cells along, so it ends up
    // last.
    assertEquals(List.of("上海", "广州", "北京"), names());

    // A drag puts the dialog in edit mode, which shows the delete icons.
    assertEquals(app.getString(R.string.city_dialog_complete), text(dialog.findViewById(R.id.city_dialog_title_edit)));
    // item_1 is the first cell, now 上海. Its delete icon removes that city and leaves 广州 and 北京.
    View cell = (View) dialog.findViewById(R.id.item_1);
    cell.findViewById(R.id.settings_tabcontent_city_drag_view_item_delete).performClick();
    assertEquals(List.of("广州", "北京"), names());
  }

  @Test
  public void tenthCityIsRefused() {
    // Nine cities, CHXX0200 to CHXX0208, are saved. The add button must refuse a tenth with a
    // toast and leave the count at 9.
    for (int i = 0; i < 9; i++) cities.addCity(city("CHXX020" + i, "城市" + i));
    MainTabActivity main = open(new Intent());
    main.findViewById(R.id.main_city_name).performClick();
    CityDialog dialog = (CityDialog) ShadowDialog.getLatestDialog();
    dialog.findViewById(R.id.settings_tabcontent_city_drag_view_add_button).performClick();
    assertEquals(app.getString(R.string.city_dialog_add_max), ShadowToast.getTextOfLatestToast());
    assertEquals(9, cities.getCities().size());
  }

  @Test
  public void weatherPageShowsTheCityAndItsDialogsAndADayOnTap() throws Exception {
    MainTabActivity main = withWeather("CHXX0008", "北京");
    WeatherActivity weather = (WeatherActivity) main.getCurrentActivity();
    WeatherData data = current("CHXX0008");
    // The date text must contain the closing bracket of its bracketed part.
    assertTrue(text(weather, R.id.weather_date_today_txt).contains("]"));
    assertTrue(text(weather, R.id.weather_pub_time_txt).length() > 0);

    weather.findViewById(R.id.fore_item_2).performClick();
    // A tapped day shows its range as low°~high.
    String day = data.getForecasts()[2].getLowTemp() + "°~" + data.getForecasts()[2].getHighTemp();
    assertTrue(text(weather, R.id.weather_temp_range_txt).contains(day));
    weather.findViewById(R.id.weather_bg).performClick();
    // Tapping the background clears the selected day, so the index goes back to -1.
    assertEquals(-1, weather.getSelectedIndex());

    weather.findViewById(R.id.weather_warn_ll).performClick();
    assertTrue(ShadowDialog.getLatestDialog() instanceof WarningDialog);
    ShadowDialog.getLatestDialog().dismiss();
    weather.findViewById(R.id.weather_pm_ll).performClick();
    AirQualityDialog air = (AirQualityDialog) ShadowDialog.getLatestDialog();
    assertEquals(data.getAirQuality().value, text(air.findViewById(R.id.api_dialog_number)));
    assertEquals("北京", text(air.findViewById(R.id.api_dialog_city_name)));
  }

  @Test
  public void refreshWithoutNetworkShowsTheToast() throws Exception {
    MainTabActivity main = withWeather("CHXX0116", "上海");
    // A null active network makes the refresh button only toast no_net.
    shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    main.findViewById(R.id.main_refresh).performClick();
    assertEquals(app.getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void cityWhoseWeatherFailsIsAddedWithoutWeather() throws Exception {
    MainTabActivity main = open(new Intent());
    CityDialog dialog = (CityDialog) ShadowDialog.getLatestDialog();
    ((TextView) dialog.findViewById(R.id.key_word)).setText("haidian");
    ExpandableListView results = dialog.findViewById(R.id.citys);
    click(results, results.getExpandableListAdapter().getGroupCount() - 1, 0);
    waitFor(() -> !cities.isEmpty());

    assertEquals("海淀", text(main, R.id.main_city_name));
    assertEquals(null, current("CHXX0200"));
  }

  @Test
  public void trendDrawsHighsLowsAndDatesOfYesterdayAndFiveDays() throws Exception {
    MainTabActivity main = withWeather("CHXX0037", "广州");
    switchTab(main, R.id.rb_trend);
    assertTrue(main.getCurrentActivity() instanceof TrendActivity);
    View graph = main.getCurrentActivity().findViewById(R.id.trend_data_bmp);
    List<String> drawn = new ArrayList<>();
    // The Canvas records every drawText string instead of drawing it, so the test can check which
    // labels the graph writes. The bitmap matches the 1000x500 layout given to the graph.
    Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 500, Bitmap.Config.ARGB_8888)) {
      @Override
      public void drawText(String text, float x, float y, Paint paint) {
        drawn.add(text);
      }
    };
    graph.layout(0, 0, 1000, 500);
    graph.draw(canvas);
    WeatherData data = current("CHXX0037");
    assertTrue(drawn.contains(data.getToday().getHighTemp() + "°"));
    assertTrue(drawn.contains(data.getForecasts()[4].getLowTemp() + "°"));

    // A graph with no forecast yet draws nothing; a day whose low is no number still shows its high.
    drawn.clear();
    // A new WeatherGraphView with no forecast set draws no text at all.
    new WeatherGraphView(main).draw(canvas);
    assertEquals(List.of(), drawn);
    // This changes the cached WeatherData in place. The fifth day's high must still be drawn even
    // though its low is not a number.
    data.getForecasts()[4].setLowTemp("-");
    graph.draw(canvas);
    assertTrue(drawn.contains(data.getForecasts()[4].getHighTemp() + "°"));
  }

  @Test
  public void lifeIndexShowsEightIndexesAndTheCheckedOnesDetail() throws Exception {
    MainTabActivity main = withWeather("CHXX0120", "深圳");
    switchTab(main, R.id.rb_lifedex);
    View page = main.getCurrentActivity().findViewById(R.id.content_view);
    WeatherData data = current("CHXX0120");
    assertEquals(data.getLifeIndex().getCloth(), text(page.findViewById(R.id.clothes_text)));
    assertEquals(data.getLifeIndex().getInsolate(), text(page.findViewById(R.id.air_text)));
    page.findViewById(R.id.lifedex_sport_radio).performClick();
    // Tapping the sport radio button fills the detail view with the sport index's detail text.
    assertEquals(data.getLifeIndex().getSportDetail(), text(page.findViewById(R.id.item_detail)));
    assertTrue(text(page.findViewById(R.id.sunrise_time)).contains(data.getDayStartTime()));
  }

  private MainTabActivity open(Intent intent) {
    // setup runs the activity through create, start and resume; idling the looper then runs any
    // work posted during those steps.
    controller = Robolectric.buildActivity(MainTabActivity.class, intent).setup();
    shadowOf(Looper.getMainLooper()).idle();
    return controller.get();
  }

  private MainTabActivity withWeather(String id, String name) throws Exception {
    cities.addCity(city(id, name));
    // The weather is loaded before the screen opens, so the pages have data as soon as they are
    // created.
    WeatherManager.getInstance().requestUpdate(id);
    waitFor(() -> loaded(id));
    return open(new Intent());
  }

  /** A bottom-bar button restarts the main screen with the tab, as the app does. */
  private void switchTab(MainTabActivity main, int button) {
    main.findViewById(button).performClick();
    // The button starts MainTabActivity with the chosen tab. Passing that started intent to
    // controller.newIntent delivers it to the existing activity, which then shows the tab.
    controller.newIntent(shadowOf((android.app.Activity) main).getNextStartedActivity());
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void touch(View view, int action, int x, int y) {
    // Both downTime and eventTime are 0 and metaState is 0; only the action and the position
    // matter to the grid.
    view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
  }

  private List<String> names() {
    List<String> names = new ArrayList<>();
    for (Object city : cities.getCities()) names.add(((CityInfo) city).getName());
    return names;
  }

  private static boolean loaded(String id) {
    return current(id) != null && current(id).isFullyLoaded();
  }

  private static WeatherData current(String id) {
    return WeatherManager.getInstance().getCity(id);
  }

  private static int childCount(ExpandableListView list) {
    int count = 0;
    for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
      count += list.getExpandableListAdapter().getChildrenCount(g);
    }
    return count;
  }

  private static String childName(ExpandableListView list, int group, int child) {
    // With a null convertView, the adapter inflates a new row, which is read here without being
    // attached to the list.
    View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    return text(row.findViewById(R.id.text));
  }

  private static void click(ExpandableListView list, int group, int child) {
    // performItemClick takes a flat position, which counts group headers as well as children, so
    // the packed group and child position is converted first.
    int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
    list.performItemClick(null, flat, 0);
  }

  private static String text(android.app.Activity activity, int id) {
    return text(activity.findViewById(id));
  }

  private static String text(View view) {
    // A missing view fails here with an assertion instead of a NullPointerException in the cast
    // below.
    assertNotNull(view);
    return ((TextView) view).getText().toString();
  }
}
