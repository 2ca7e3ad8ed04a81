package sina.mobile.tianqitonghd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sina.mobile.tianqitonghd.TestSupport.city;
import static sina.mobile.tianqitonghd.TestSupport.waitFor;

import android.app.Application;
import android.os.Looper;
import android.widget.CheckBox;

import com.sina.layeranimation.core.AnimationManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sina.mobile.tianqitonghd.R;
import sina.mobile.tianqitonghd.TestSupport;
import sina.mobile.tianqitonghd.cache.CityManager;
import sina.mobile.tianqitonghd.service.RefreshService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private SettingActivity settings;

  @Before
  public void setUp() throws Exception {
    TestSupport.reset();
    TestSupport.server();
    shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
    settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
  }

  @Test
  public void rowsOpenAndCloseTheirPanels() {
    click(R.id.setting_menu_widgets);
    assertNotNull(settings.findViewById(R.id.style_5x2));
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
    assertTrue(AnimationManager.isEnabled());

    AnimationManager.setPaused(false);
    Robolectric.buildActivity(WeatherActivity.class).setup();
    assertTrue(AnimationManager.isEnabled());

    click(R.id.setting_menu_animation);
    click(R.id.setting_menu_animation);
    ((CheckBox) settings.findViewById(R.id.animation_switch)).performClick();
    assertFalse(AnimationManager.isEnabled());
  }

  @Test
  public void refreshServiceFollowsTheAutoUpdateSwitch() throws Exception {
    CityManager.getInstance().addCity(city("CHXX0099", "南京"));
    Robolectric.buildService(RefreshService.class).create();
    click(R.id.setting_menu_weather_update);
    ((CheckBox) settings.findViewById(R.id.weather_update_switch)).performClick();
    int before = TestSupport.server().requests().size();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
    assertEquals(before, TestSupport.server().requests().size());

    ((CheckBox) settings.findViewById(R.id.weather_update_switch)).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
    waitFor(() -> TestSupport.server().requests().stream().skip(before)
        .anyMatch(r -> r.startsWith("/app/update.php?city=CHXX0099")));
  }

  private void click(int row) {
    settings.findViewById(row).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }
}
