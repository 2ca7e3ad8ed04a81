// Stand-in for the Weibo SDK's authorization handler (a sign-in service, not rebuilt): it shows no
// dialog and authorizes the local test account at once.
package com.weibo.sdk.android.b;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.e;
import com.weibo.sdk.android.g;

public class a {
  private final e settings;

  public a(Activity activity, e settings) {
    this.settings = settings;
  }

  public void a(g listener) {
    Bundle values = new Bundle();
    values.putString("access_token", "local-" + settings.appKey);
    values.putString("expires_in", "86400");
    values.putString("uid", "1");
    listener.a(values);
  }

  public void a(int requestCode, int resultCode, Intent data) {}
}
