package sina.mobile.tianqitonghd;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import com.sina.layeranimation.core.TQTAnimationView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import sina.mobile.tianqitonghd.cache.WeatherData;
import sina.mobile.tianqitonghd.cache.WeatherManager;
import sina.mobile.tianqitonghd.ui.LaunchActivity;
import sina.mobile.tianqitonghd.ui.MainTabActivity;
import sina.mobile.tianqitonghd.ui.RealTabActivity;
import sina.mobile.tianqitonghd.ui.view.CityDialog;

/**
 * The app's start command (not a test; plain mvn test leaves it out): starts the app as a user would on a landscape
 * tablet, picks a city in the city dialog, visits every tab, and writes each screen to target/start/*.png with its texts.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w1280dp-h800dp-land-mdpi", shadows = {RealTabActivity.Group.class, RealTabActivity.Tabs.class,
    RealTabActivity.Host.class, RealTabActivity.Widget.class, RealTabActivity.Spec.class, RealTabActivity.NoSandbox.class})
public class AppStart {
  // A relative path, so it resolves against the working directory, which under Maven is the
  // project root.
  private static final File DIR = new File("target/start");
  // Must equal the item of one cell in the hot cities grid exactly.
  private static final String CITY = "北京";

  @Test
  public void start() throws Exception {
    TestSupport.server();
    Application app = RuntimeEnvironment.getApplication();
    // What Android grants at install for targetSdk 17: every permission the manifest lists.
    String[] permissions = app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
    shadowOf(app).grantPermissions(permissions);
    RealTabActivity.prepare();
    DIR.mkdirs();

    ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
    screen("01-splash", launch.get().getWindow().getDecorView());
    // 1600 ms covers the splash's 1.5 s delay with 100 ms to spare.
    idle(1600);
    Intent next = shadowOf(launch.get()).getNextStartedActivity();
    assertNotNull("the splash started no activity after 1.5 s", next);
    // The splash is paused first, the same order the system follows when the next activity comes
    // up.
    launch.pause();
    ActivityController<MainTabActivity> mainController = Robolectric.buildActivity(MainTabActivity.class, next).setup();
    MainTabActivity main = mainController.get();
    // Destroyed only if the splash finished itself. Otherwise it stays paused, as it would on a
    // device.
    if (launch.get().isFinishing()) launch.stop().destroy();
    showWindow(main);
    idle(200);

    Dialog dialog = ShadowDialog.getLatestDialog();
    if (!(dialog instanceof CityDialog) || !dialog.isShowing()) {
      fail("with no city saved the app should open its city dialog, but the latest dialog is " + dialog);
    }
    View dialogDecor = dialog.getWindow().getDecorView();
    screen("02-city-dialog", dialogDecor);
    GridView hot = dialogDecor.findViewById(R.id.citys_hot_grid);
    if (hot == null || !hot.isShown()) fail("the city dialog shows no hot cities");
    int position = 0;
    while (position < hot.getCount() && !CITY.equals(hot.getItemAtPosition(position))) position++;
    // getChildAt counts from the first visible cell. If CITY is missing, position equals the
    // count, the child is null, and the check below fails.
    View cell = hot.getChildAt(position - hot.getFirstVisiblePosition());
    if (cell == null || !cell.isShown()) fail("the hot cities show no " + CITY);
    hot.performItemClick(cell, position, hot.getItemIdAtPosition(position));

    // Uses wall time because the weather arrives on real threads, while idle advances the looper's
    // clock separately.
    long end = System.currentTimeMillis() + 30000;
    WeatherData weather;
    while ((weather = WeatherManager.getInstance().getCurrentCity()) == null || !weather.isFullyLoaded()) {
      if (System.currentTimeMillis() > end) fail("the weather for " + CITY + " did not arrive within 30 s: " + weather);
      idle(20);
      // The sleep gives the network threads real time to work between looper slices.
      Thread.sleep(20);
    }
    if (dialog.isShowing()) fail("the city dialog stayed open after " + CITY + " was picked");

    showWindow(main);
    idle(1000);
    screen("03-weather", main.getWindow().getDecorView());

    String[] tabs = {"04-trend", "05-lifedex", "06-settings"};
    int[] buttons = {R.id.rb_trend, R.id.rb_lifedex, R.id.rb_setting};
    for (int i = 0; i < tabs.length; i++) {
      if (!main.findViewById(buttons[i]).performClick()) fail(tabs[i] + ": its tab button took no click");
      // The bottom bar restarts the singleTask MainTabActivity with the tab; the system hands it to onNewIntent.
      Intent tab = shadowOf((Activity) main).getNextStartedActivity();
      assertNotNull(tabs[i] + ": the tab button started nothing", tab);
      mainController.newIntent(tab);
      // The listed tabs start at host tab 1, so entry i must land on tab i + 1.
      if (main.getTabHost().getCurrentTab() != i + 1) fail(tabs[i] + ": the main screen stayed on tab " + main.getTabHost().getCurrentTab());
      showWindow(main);
      idle(1000);
      screen(tabs[i], main.getWindow().getDecorView());
    }
    System.out.println("== the app's log, warnings and errors");
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      // type holds the android.util.Log priority. Everything above WARN, ASSERT included, prints
      // as E/.
      if (item.type >= Log.WARN) {
        System.out.println((item.type == Log.WARN ? "W/" : "E/") + item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable));
      }
    }
  }

  /**
   * Runs the main looper for ms, a 16 ms frame at a time with time passing as on a device: the background animation
   * reposts its frame with no delay after a draw of 41 ms or more, and the looper's own idle() would never return.
   */
  private static void idle(long ms) {
    ShadowLooper looper = shadowOf(Looper.getMainLooper());
    // Example: idle(1000) runs 63 slices of 16 ms, moving the clock by 1008 ms.
    for (long t = 0; t < ms; t += 16) {
      // At most 100 tasks per slice, so a frame that keeps reposting with no delay cannot stall
      // the loop.
      for (int i = 0; i < 100 && !looper.isIdle(); i++) looper.runOneTask();
      ShadowSystemClock.advanceBy(Duration.ofMillis(16));
    }
  }

  /** Robolectric leaves the window's visibility GONE; the system reports it VISIBLE, which starts the background animation. */
  private static void showWindow(MainTabActivity main) {
    if (main.getCurrentActivity() == null) fail("the main screen shows no tab page");
    View animation = main.getCurrentActivity().findViewById(R.id.weather_animation_view);
    if (animation instanceof TQTAnimationView && !((TQTAnimationView) animation).isPlaying()) {
      main.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
    }
  }

  /** Writes the view to target/start/NAME.png and prints its visible texts under a header. */
  private static void screen(String name, View view) throws Exception {
    // A zero size would make createBitmap throw, so a window that was never laid out fails with a
    // clear message instead.
    if (view.getWidth() == 0 || view.getHeight() == 0) fail(name + ": the window was never laid out");
    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(bitmap));
    File file = new File(DIR, name + ".png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      // The quality of 100 is ignored for PNG, which is lossless.
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    StringBuilder texts = new StringBuilder("== " + name + " (" + file + ")\n");
    texts(view, texts);
    System.out.println(texts);
  }

  private static void texts(View view, StringBuilder out) {
    // An invisible or gone view skips its whole subtree, so only texts a user could see are
    // listed.
    if (view.getVisibility() != View.VISIBLE) return;
    // Empty texts are left out.
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
    }
  }
}
