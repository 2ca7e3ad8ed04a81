// Stand-in for the Weibo SDK's access token (a sign-in service, not rebuilt).
package com.weibo.sdk.android;

public class a_2 {
  public final String accessToken;
  public final String expiresIn;

  public a_2(String accessToken, String expiresIn) {
    this.accessToken = accessToken;
    this.expiresIn = expiresIn;
  }
}
