// Stand-in for the Weibo SDK's authorization listener (a sign-in service, not rebuilt).
package com.weibo.sdk.android;

import android.os.Bundle;

public interface g {
  /** The user cancelled. */
  void a();

  /** Authorized: access_token, expires_in and uid. */
  void a(Bundle values);

  void a(k exception);

  void a(l error);
}
