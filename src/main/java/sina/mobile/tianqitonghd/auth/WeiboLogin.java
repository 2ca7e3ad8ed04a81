/*
 * Runs a Weibo sign-in through one static instance that keeps its activity, callback and account
 * in mutable fields, so a second login started before finish overwrites the first one's state.
 * login stores the activity and callback, creates a fresh handler and hands it LoginListener.
 * onActivityResult forwards the host's results to that handler. LoginListener fills account and
 * calls requestUserInfo, whose background request answers in onResult. A token result copies the
 * uid and asks again. A user result completes the account, saves it to preferences, publishes it
 * on TqtHDApplication.authToken and calls finish.
 */
package sina.mobile.tianqitonghd.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.weibo.sdk.android.g;

import sina.mobile.tianqitonghd.TqtHDApplication;
import sina.mobile.tianqitonghd.async.RequestParams;
import sina.mobile.tianqitonghd.async.RequestTask;
import sina.mobile.tianqitonghd.async.ResponseData;
import sina.mobile.tianqitonghd.async.ResultListener;
import sina.mobile.tianqitonghd.cache.AuthToken;
import sina.mobile.tianqitonghd.cache.UserInfo;
import sina.mobile.tianqitonghd.cache.parser.UserParser;

public final class WeiboLogin implements ResultListener {

  private static final WeiboLogin instance = new WeiboLogin();

  private WeiboLogin() {}

  public static WeiboLogin getInstance() {
    return instance;
  }

  private LoginCallback callback;
  private com.weibo.sdk.android.b.a authHandler;

  /**
   * Created once for the singleton and bound to it as owner, so it can write account, read
   * activity and call finish.
   */
  private g authListener = new LoginListener(this);

  /**
   * Package-private so LoginListener can use it for its toasts; finish sets it to null.
   */
  Activity activity;

  /**
   * The token being built for the login in progress. LoginListener creates it, onResult adds the
   * uid and the user, then hands it to TqtHDApplication.authToken and clears it.
   */
  AuthToken account;

  /**
   * Forwards the result only while a handler exists and the result is RESULT_OK. The handler is
   * dropped after one forwarded result.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results other than RESULT_OK leave the handler in place, so a later RESULT_OK can still be
    // forwarded.
    if (authHandler != null) if (resultCode == Activity.RESULT_OK) {
      authHandler.a(requestCode, resultCode, data);
      authHandler = null;
    }
  }

  /**
   * Keep the activity and callback before the authorization starts, because the listener uses
   * owner.activity for its toasts.
   */
  public void login(Activity activity, LoginCallback callback) {
    this.activity = activity;
    this.callback = callback;

    com.weibo.sdk.android.e authSettings = com.weibo.sdk.android.e.a("YOUR_WEIBO_APP_KEY", "http://weather.example");
    // Each login call replaces any earlier handler.
    authHandler = new com.weibo.sdk.android.b.a(this.activity, authSettings);
    authHandler.a(authListener);
  }

  public void setCallback(LoginCallback callback) {
    this.callback = callback;
  }

  public void setActivity(Activity activity) {
    this.activity = activity;
  }

  /**
   * Ends the login: the callback fires at most once, and the activity is let go.
   */
  void finish() {
    // activity is cleared only together with a callback; without a callback this does nothing.
    if (callback != null) {
      callback.onFinish();
      callback = null;
      activity = null;
    }
  }

  @Override
  public void onResult(ResponseData data) {
    // A null response counts as a network failure and ends the login.
    if (data == null) {
      Toast.makeText(activity, "网络出错", Toast.LENGTH_SHORT).show();
      finish();
      return;
    }

    Object result = data.getData();
    // An AuthToken result drops through to the uid copy below. A UserInfo result completes the
    // login here. Anything else, null included, only shows a toast and returns without calling
    // finish.
    if (result == null || !(result instanceof AuthToken)) if (result != null && (result instanceof UserInfo)) {
      UserInfo user = (UserInfo) result;
      account.setUser(user);

      // persist the login so it survives restarts
      SharedPreferences.Editor editor = TqtHDApplication.appContext
          .getSharedPreferences("tqt_preference", Context.MODE_PRIVATE).edit();
      // Needs account to hold token, expiry and user, which LoginListener and the line above
      // supply.
      editor.putString("uid", account.getUid());
      editor.putString("token", account.getToken());
      editor.putString("expires", account.getExpires());
      editor.putString("remind_in", account.getRemindIn());
      editor.putString("user_name", account.getUser().getUserName());
      editor.putString("user_pic", account.getUser().getUserPic());
      // commit writes synchronously, so the preferences are saved before the token is published.
      editor.commit();

      TqtHDApplication.authToken = account;
      // Cleared after publishing; the next login gets a new token from LoginListener.
      account = null;

      finish();
      return;
    } else {
      Toast.makeText(activity, "网络出错", Toast.LENGTH_SHORT).show();
      return;
    }

    // Reached only for an AuthToken result. It supplies the uid, and the user is then fetched
    // again with the stored access token.
    AuthToken token = (AuthToken) result;
    account.setUid(token.getUid());

    requestUserInfo();
  }

  /**
   * Needs account to have both token and uid set. Builds a GET to the user-profile endpoint,
   * parses the reply with UserParser, and the reply comes back through onResult.
   */
  final void requestUserInfo() {
    StringBuffer url = new StringBuffer("https://api.weibo.com/2/users/show.json");
    url.append("?access_token=" + account.getToken());
    url.append("&uid=" + account.getUid());

    RequestTask request = new RequestTask(new UserParser());
    request.setListener(this);
    RequestParams params = new RequestParams();
    params.put("url", url.toString());
    params.put("httpmethod", "GET");

    // Example: token abc and uid 42 give a URL ending in ?access_token=abc&uid=42.
    request.execute(new RequestParams[] { params });
  }
}
