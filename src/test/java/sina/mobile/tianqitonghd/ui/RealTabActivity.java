package sina.mobile.tianqitonghd.ui;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets the host's own TabActivity and ActivityGroup run, tab host and embedded activities included. */
public final class RealTabActivity {
  /** Gives ActivityThread the system context that LocalActivityManager's embedded activities need. */
  public static void prepare() throws ReflectiveOperationException {
    java.lang.reflect.Field field = android.app.ActivityThread.class.getDeclaredField("mSystemContext");
    field.setAccessible(true);
    field.set(android.app.ActivityThread.currentActivityThread(),
        ((android.content.ContextWrapper) org.robolectric.RuntimeEnvironment.getApplication()).getBaseContext());
  }

  @Implements(ActivityGroup.class)
  public static class Group extends ShadowActivity {}

  @Implements(TabActivity.class)
  public static class Tabs extends ShadowActivity {}

  @Implements(TabHost.class)
  public static class Host extends ShadowViewGroup {}

  @Implements(TabHost.TabSpec.class)
  public static class Spec {}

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
