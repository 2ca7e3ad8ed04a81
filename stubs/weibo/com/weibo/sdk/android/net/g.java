// Stand-in for the Weibo SDK's request listener (a sign-in and share service, not rebuilt).
package com.weibo.sdk.android.net;

public interface g {
  /** The request succeeded. */
  void a();

  /** The request failed. */
  void b();
}
