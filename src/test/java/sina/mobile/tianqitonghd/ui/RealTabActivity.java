package sina.mobile.tianqitonghd.ui;

import android.app.ActivityGroup;
import android.app.ActivityThread;
import android.app.TabActivity;
import android.content.ContextWrapper;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the host's own TabActivity and ActivityGroup run, tab host and embedded activities included. */
public final class RealTabActivity {
  /** The host's ActivityThread starts embedded activities with its system context, which Robolectric leaves unset. */
  public static void prepare() throws Exception {
    // The field is private, so it is set through reflection to the application's base context.
    Field context = ActivityThread.class.getDeclaredField("mSystemContext");
    context.setAccessible(true);
    context.set(ActivityThread.currentActivityThread(),
        ((ContextWrapper) RuntimeEnvironment.getApplication()).getBaseContext());
  }

  /**
   * Empty shadows take the place of Robolectric's own shadows for these classes, so the framework
   * code runs unchanged.
   */
  @Implements(ActivityGroup.class)
  public static class Group extends ShadowActivity {}

  @Implements(TabActivity.class)
  public static class Tabs extends ShadowActivity {}

  @Implements(TabHost.class)
  public static class Host extends ShadowViewGroup {}

  @Implements(TabHost.TabSpec.class)
  public static class Spec {}

  /**
   * isInAndroidSdk is false because the class is not in the public SDK. Every intent is reported
   * as not being for a sandbox activity.
   */
  @Implements(value = android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
  public static class NoSandbox {
    @org.robolectric.annotation.Implementation
    protected static boolean isSdkSandboxActivityIntent(android.content.Context context, android.content.Intent intent) {
      return false;
    }
  }

  @Implements(TabWidget.class)
  public static class Widget extends ShadowViewGroup {}
}
