// Stand-in for the Weibo SDK's statuses API (a share service, not rebuilt): it accepts every status
// from a signed-in token and reports success to the listener.
package com.weibo.sdk.android.a;

import com.weibo.sdk.android.a_2;
import com.weibo.sdk.android.net.g;

public class a {
  private final a_2 token;

  public a(a_2 token) {
    this.token = token;
  }

  public void a(String status, String lat, String lon, g listener) {
    if (token.accessToken == null || status == null) listener.b(); else listener.a();
  }

  public void a(String status, String picPath, String lat, String lon, g listener) {
    a(status, lat, lon, listener);
  }
}
