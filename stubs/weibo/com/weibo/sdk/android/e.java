// Stand-in for the Weibo SDK's auth settings (a sign-in service, not rebuilt): holds the app key and redirect URL.
package com.weibo.sdk.android;

public class e {
  public final String appKey;
  public final String redirectUrl;

  private e(String appKey, String redirectUrl) {
    this.appKey = appKey;
    this.redirectUrl = redirectUrl;
  }

  public static e a(String appKey, String redirectUrl) {
    return new e(appKey, redirectUrl);
  }
}
