/*
 * Receives the one notice that WeiboLogin.finish sends when a login attempt ends.
 */
package sina.mobile.tianqitonghd.auth;

public interface LoginCallback {

  public abstract void onFinish();
}
