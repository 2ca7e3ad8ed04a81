// Stand-in for the Weibo SDK's exception type (a sign-in service, not rebuilt).
package com.weibo.sdk.android;

public class k extends Exception {
  public k(String message) {
    super(message);
  }
}
