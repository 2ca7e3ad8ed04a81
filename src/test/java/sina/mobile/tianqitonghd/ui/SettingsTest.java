package sina.mobile.tianqitonghd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sina.mobile.tianqitonghd.TestSupport.city;
import static sina.mobile.tianqitonghd.TestSupport.waitFor;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sina.layeranimation.core.AnimationManager;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TestSupport;
import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.cache.CityManager;
import sina.mobile.tianqitonghd.service.RefreshService;

/** Conscrypt ignores javax.net.ssl.trustStore; with it off the JDK's TLS trusts the stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private SettingActivity settings;

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
    TestSupport.server();
    shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
    // A fresh settings screen is built after the reset, so it reads the cleared preferences.
    settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
  }

  @Test
  public void rowsOpenAndCloseTheirPanels() {
    click(R.id.setting_menu_widgets);
    assertNotNull(settings.findViewById(R.id.style_5x2));
    // Opening another row closes the open panel, and clicking the open row again closes it.
    click(R.id.setting_menu_about);
    assertNull(settings.findViewById(R.id.style_5x2));
    assertNotNull(settings.findViewById(R.id.setting_about_icon));
    click(R.id.setting_menu_about);
    assertNull(settings.findViewById(R.id.setting_about_icon));
  }

  @Test
  public void animationSwitchPausesTheAnimationAndHoldsAfterARestart() {
    click(R.id.setting_menu_animation);
    ((CheckBox) settings.findViewById(R.id.animation_switch)).performClick();
    assertTrue(AnimationManager.isPaused());

    // The flag is cleared and a weather screen is started. The pause comes back, so it is restored
    // from the saved setting, not from memory.
    AnimationManager.setPaused(false);
    Robolectric.buildActivity(WeatherActivity.class).setup();
    assertTrue(AnimationManager.isPaused());

    // Closing and reopening the panel rebuilds the switch from the saved state before it is turned
    // back off.
    click(R.id.setting_menu_animation);
    click(R.id.setting_menu_animation);
    ((CheckBox) settings.findViewById(R.id.animation_switch)).performClick();
    assertFalse(AnimationManager.isPaused());
  }

  @Test
  public void refreshServiceFollowsTheAutoUpdateSwitch() throws Exception {
    CityManager.getInstance().addCity(city("CHXX0099", "南京"));
    Robolectric.buildService(RefreshService.class).create();
    click(R.id.setting_menu_weather_update);
    ((CheckBox) settings.findViewById(R.id.weather_update_switch)).performClick();
    // With auto-update off, two hours pass on the looper without any new request.
    int before = TestSupport.server().requests().size();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
    assertEquals(before, TestSupport.server().requests().size());

    ((CheckBox) settings.findViewById(R.id.weather_update_switch)).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
    // Only requests made after switching back on count, hence the skip past the earlier ones.
    waitFor(() -> TestSupport.server().requests().stream().skip(before)
        .anyMatch(r -> r.startsWith("/app/update.php?city=CHXX0099")));
  }

  @Test
  public void feedbackIsSentAndAnsweredButEmptyTextIsNot() throws Exception {
    click(R.id.setting_menu_feedback);
    settings.findViewById(R.id.feedback_send_btn).performClick();
    assertEquals("请输入文字", ShadowToast.getTextOfLatestToast());

    TextView content = settings.findViewById(R.id.feedback_content);
    // 201 characters show -1, so the counter is 200 minus the length.
    content.setText("x".repeat(201));
    assertEquals("-1", ((TextView) settings.findViewById(R.id.feedback_empty_num)).getText().toString());
    content.setText("预报很准");
    ((TextView) settings.findViewById(R.id.feedback_contact)).setText("13800000000");
    ((CheckBox) settings.findViewById(R.id.feedback_use_number)).setChecked(true);
    int before = TestSupport.server().feedbacks().size();
    settings.findViewById(R.id.feedback_send_btn).performClick();
    waitFor(() -> "意见发送成功".equals(ShadowToast.getTextOfLatestToast()));

    Map<String, String> sent = TestSupport.server().feedbacks().get(before);
    // The content arrives with a space after the typed text.
    assertEquals("预报很准 ", sent.get("content"));
    assertEquals("13800000000", sent.get("contact"));
    // Ticking the box stores the contact under phone_num.
    assertEquals("13800000000", app.getSharedPreferences("tqt_preference", 0).getString("phone_num", ""));
  }

  @Test
  public void failedFeedbackSendShowsTheFailure() throws Exception {
    click(R.id.setting_menu_feedback);
    ((TextView) settings.findViewById(R.id.feedback_content)).setText("预报很准");
    unreachable(() -> {
      settings.findViewById(R.id.feedback_send_btn).performClick();
      waitFor(() -> "意见发送失败，请稍后再试。".equals(ShadowToast.getTextOfLatestToast()));
    });
  }

  @Test
  public void versionCheckOffersANewerVersionOrSaysThereIsNone() throws Exception {
    // The server reports 1.2 as newer, while 1.1 below is treated as no newer version.
    TestSupport.server().setLatest("1.2", "更快的刷新");
    click(R.id.setting_menu_update);
    waitFor(() -> settings.findViewById(R.id.frag_new_version_info) != null);
    assertEquals("更快的刷新", text(R.id.frag_new_version_info));
    assertEquals("V 1.2", text(R.id.frag_update_new_version));
    click(R.id.check_newer_cancel);

    TestSupport.server().setLatest("1.1", "");
    click(R.id.setting_menu_update);
    waitFor(() -> settings.findViewById(R.id.frag_update_new_version) == null
        && settings.getFragmentManager().findFragmentByTag("fragment_no_new_version") != null);
  }

  @Test
  public void versionCheckWithoutAnAnswerShowsTheNoNetworkToast() throws Exception {
    unreachable(() -> {
      click(R.id.setting_menu_update);
      waitFor(() -> app.getString(R.string.no_net).equals(ShadowToast.getTextOfLatestToast()));
    });
  }

  @Test
  public void weiboBindShowsTheUserAndUnbindClearsIt() throws Exception {
    click(R.id.setting_menu_weibo);
    waitFor(() -> TqtHDApplication.authToken != null);
    String uid = TqtHDApplication.authToken.getUid();
    assertEquals(TestSupport.server().userName(uid), text(R.id.setting_menu_weibo_name));

    click(R.id.setting_menu_weibo);
    AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
    ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(TqtHDApplication.authToken);
    assertFalse(app.getSharedPreferences("tqt_preference", 0).contains("token"));
    assertEquals(View.GONE, settings.findViewById(R.id.setting_menu_weibo_name).getVisibility());
  }

  /** Runs the steps with the app's proxy pointing at a closed port: no answer reaches it. */
  private static void unreachable(Steps steps) throws Exception {
    String port = System.getProperty("http.proxyPort");
    // Port 0 picks a free port. Closing the socket leaves nothing listening there, so connections
    // through the proxy are refused.
    try (ServerSocket closed = new ServerSocket(0)) {
      System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
    }
    try {
      steps.run();
    } finally {
      // Restored in finally, so later tests reach the server even when the steps fail.
      System.setProperty("http.proxyPort", port);
    }
  }

  private interface Steps {
    void run() throws Exception;
  }

  private String text(int id) {
    return ((TextView) settings.findViewById(id)).getText().toString();
  }

  private void click(int row) {
    settings.findViewById(row).performClick();
    // Idling runs the click's posted work, such as fragment changes, before the views are read.
    shadowOf(Looper.getMainLooper()).idle();
  }
}
