package sina.mobile.tianqitonghd.auth;

import android.os.Bundle;
import android.widget.Toast;

import com.weibo.sdk.android.g;
import com.weibo.sdk.android.k;
import com.weibo.sdk.android.l;

import sina.mobile.tianqitonghd.cache.AuthToken;

/**
 * Receives the SDK authorization callbacks for its WeiboLogin and writes the result into the
 * owner's fields.
 */
final class LoginListener implements g {

  final WeiboLogin owner;

  LoginListener(WeiboLogin owner) {
    this.owner = owner;
  }

  @Override
  public void a() {
    Toast.makeText(owner.activity, "登录出错", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void a(Bundle values) {
    // Every authorization replaces any account already held, even one where the token check fails.
    owner.account = new AuthToken();
    String accessToken = values.getString("access_token");
    String expires = values.getString("expires_in");
    // The uid is optional, but both the token and the expiry are required.
    if (accessToken == null || expires == null) {
      Toast.makeText(owner.activity, "登录出错", Toast.LENGTH_SHORT).show();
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
    Toast.makeText(owner.activity, "登录出错", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void a(l error) {
    Toast.makeText(owner.activity, "登录出错", Toast.LENGTH_SHORT).show();
  }
}
