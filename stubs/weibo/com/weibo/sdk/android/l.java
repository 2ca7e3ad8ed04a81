// Stand-in for the Weibo SDK's authorization dialog error (a sign-in service, not rebuilt).
package com.weibo.sdk.android;

public class l extends Exception {
  public l(String message) {
    super(message);
  }
}
