/*
 * Drives the login listener's two failure paths, a cancel through a() and a Bundle with no token
 * through a(Bundle), and checks that each one still runs the login's end callback.
 */
package sina.mobile.tianqitonghd.auth;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeiboLoginTest {
  @Test
  public void cancelledOrTokenlessAuthorizationStillEndsTheLogin() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    List<String> ended = new ArrayList<>();
    WeiboLogin login = WeiboLogin.getInstance();
    LoginListener listener = new LoginListener(login);

    // Each call gets its own activity and its own callback, so the recorded order shows which call
    // fired which callback.
    login.setActivity(activity);
    login.setCallback(() -> ended.add("cancelled"));
    listener.a();
    login.setActivity(activity);
    login.setCallback(() -> ended.add("no token"));
    listener.a(new Bundle());

    assertEquals(List.of("cancelled", "no token"), ended);
    // Only the latest toast is read, so this checks the error text shown after the tokenless
    // reply.
    assertEquals("登录出错", ShadowToast.getTextOfLatestToast());
  }
}
