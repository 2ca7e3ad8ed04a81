package sina.mobile.tianqitonghd.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static sina.mobile.tianqitonghd.TestSupport.waitFor;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import sina.mobile.tianqitonghd.TestSupport;
import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.cache.AuthToken;
import standin.WeatherServer;

/** Conscrypt ignores javax.net.ssl.trustStore; with it off the JDK's TLS trusts the stand-in. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WeiboLoginTest {

  @Test
  public void loginFetchesTheUserOverHttpsAndKeepsIt() throws Exception {
    TestSupport.reset();
    WeatherServer server = TestSupport.server();
    TqtHDApplication.authToken = null;
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    AtomicBoolean finished = new AtomicBoolean();

    WeiboLogin.getInstance().login(activity, () -> finished.set(true));
    waitFor(finished::get);

    AuthToken account = TqtHDApplication.authToken;
    String name = server.userName(account.getUid());
    assertEquals(name, account.getUser().getUserName());
    assertTrue(account.getUser().getUserPic().endsWith("/avatar/" + account.getUid() + ".png"));
    assertTrue(server.requests().contains(
        "/2/users/show.json?access_token=" + account.getToken() + "&uid=" + account.getUid()));
    SharedPreferences prefs = activity.getSharedPreferences("tqt_preference", 0);
    assertEquals(name, prefs.getString("user_name", null));
    assertEquals(account.getToken(), prefs.getString("token", null));
  }
}
