/*
 * Handles the outcome of the authorization that WeiboLogin.login sets up. When a Bundle arrives,
 * it builds a fresh AuthToken in the owner from the access_token, expires_in and uid entries, then
 * moves on to the owner's user-info request. Every other overload, and any Bundle that lacks the
 * token or the expiry, shows an error toast and ends the login through the owner.
 */
package sina.mobile.tianqitonghd.auth;

import android.os.Bundle;
import android.widget.Toast;

import com.weibo.sdk.android.g;
import com.weibo.sdk.android.k;
import com.weibo.sdk.android.l;

import sina.mobile.tianqitonghd.cache.AuthToken;

final class LoginListener implements g {

  final WeiboLogin owner;

  LoginListener(WeiboLogin owner) {
    this.owner = owner;
  }

  /** A failed authorization ends the login too, so the caller's onFinish still runs. */
  private void failed() {
    Toast.makeText(owner.activity, "登录出错", Toast.LENGTH_SHORT).show();
    owner.finish();
  }

  @Override
  public void a() {
    failed();
  }

  @Override
  public void a(Bundle values) {
    owner.account = new AuthToken();
    String accessToken = values.getString("access_token");
    String expires = values.getString("expires_in");
    if (accessToken == null || expires == null) {
      failed();
      return;
    }
    String uid = values.getString("uid");

    owner.account.setToken(accessToken);
    owner.account.setExpires(expires);
    owner.account.setUid(uid);

    owner.requestUserInfo();
  }

  @Override
  public void a(k exception) {
    failed();
  }

  @Override
  public void a(l error) {
    failed();
  }
}
