package sina.mobile.tianqitonghd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sina.mobile.tianqitonghd.TestSupport.city;
import static sina.mobile.tianqitonghd.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TestSupport;
import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.cache.CityManager;
import sina.mobile.tianqitonghd.cache.WeatherManager;

/** Conscrypt ignores javax.net.ssl.trustStore; with it off the JDK's TLS trusts the stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {RealTabActivity.Group.class, RealTabActivity.Tabs.class, RealTabActivity.Host.class,
    RealTabActivity.Widget.class, RealTabActivity.Spec.class, RealTabActivity.NoSandbox.class})
public class ShareTest {
  private MainTabActivity main;

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
    TestSupport.server();
    RealTabActivity.prepare();
    WeatherActivity.pmDialogShowing = false;
    WeatherActivity.warnDialogShowing = false;
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
    CityManager.getInstance().addCity(city("CHXX0008", "北京"));
    WeatherManager.getInstance().requestUpdate("CHXX0008");
    // The forecast is fully loaded before the main screen opens, so the share text has data.
    waitFor(() -> WeatherManager.getInstance().getCity("CHXX0008") != null
        && WeatherManager.getInstance().getCity("CHXX0008").isFullyLoaded());
    main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
  }

  @Test
  public void mainShareSignsInFirstThenSendsTheForecast() throws Exception {
    // Sharing without a token signs in first, so the test waits for the token before the share
    // screen.
    main.findViewById(R.id.main_share).performClick();
    waitFor(() -> TqtHDApplication.authToken != null);
    ShareActivity share = open(main);
    assertEquals("【三日预报】", text(share, R.id.share_dialog_content_name));
    String status = text(share, R.id.share_dialog_content);
    assertTrue(status.startsWith("北京"));
    // The counter shows what is left of 140 characters. A 40-character status shows 100.
    assertEquals(String.valueOf(140 - status.length()), text(share, R.id.share_empty_num));

    share.findViewById(R.id.share_dialog_title_send).performClick();
    waitFor(() -> share.getString(R.string.share_toast_send_success).equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(share.isFinishing());
    List<String> statuses = TestSupport.server().statuses();
    // The recorded status may carry more after the text, such as a picture part.
    assertTrue(statuses.get(statuses.size() - 1).startsWith(status));
  }

  @Test
  public void warningAndAirQualitySharesCarryTheirTextsAndARepeatFails() throws Exception {
    main.findViewById(R.id.main_share).performClick();
    waitFor(() -> TqtHDApplication.authToken != null);
    // This consumes the share intent from the sign-in click, so the next started activity belongs
    // to the warning share.
    shadowOf((Activity) main).getNextStartedActivity();
    Activity weather = main.getCurrentActivity();

    weather.findViewById(R.id.weather_warn_ll).performClick();
    TextView warningShare = ShadowDialog.getLatestDialog().findViewById(R.id.warnning_item_title_share);
    warningShare.performClick();
    warningShare.performClick();
    ShareActivity share = open(weather);
    assertTrue(text(share, R.id.share_dialog_content).startsWith("北京 预警提醒：暴雨黄色预警"));
    // The warning dialog is closed before the air quality dialog is opened.
    ShadowDialog.getLatestDialog().dismiss();

    weather.findViewById(R.id.weather_pm_ll).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.api_dialog_share).performClick();
    share = open(weather);
    assertTrue(text(share, R.id.share_dialog_content).startsWith("北京 空气污染指数："));
    share.findViewById(R.id.share_dialog_pic_delete).performClick();
    // With the picture deleted, the sent status has no "|pic=" part.
    share.findViewById(R.id.share_dialog_title_send).performClick();
    waitFor(share::isFinishing);
    String sent = TestSupport.server().statuses().get(TestSupport.server().statuses().size() - 1);
    assertTrue(sent.startsWith("北京 空气污染指数：") && !sent.contains("|pic="));

    // Sending the same intent again is expected to fail and show the error toast.
    ShareActivity again = open(weather, share.getIntent());
    again.findViewById(R.id.share_dialog_title_send).performClick();
    waitFor(() -> again.getString(R.string.share_toast_send_error).equals(ShadowToast.getTextOfLatestToast()));
  }

  private static ShareActivity open(Activity from) {
    // getNextStartedActivity consumes the intent, so each call returns the next activity that was
    // started.
    return open(from, shadowOf(from).getNextStartedActivity());
  }

  private static ShareActivity open(Activity from, Intent intent) {
    assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
    ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return share;
  }

  private static String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
