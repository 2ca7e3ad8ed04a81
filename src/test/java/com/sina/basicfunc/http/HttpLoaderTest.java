/*
 * Checks that HttpLoader.request adds extra parameters after a URL that already carries a query,
 * by sending the request to the local test server and reading its reply.
 */
package com.sina.basicfunc.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sina.mobile.tianqitonghd.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HttpLoaderTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void requestKeepsTheUrlsOwnQueryBeforeItsParameters() throws Exception {
    // Starts the test server once and sets the JVM proxy properties to reach it, so the request
    // below is answered locally.
    TestSupport.server();
    HashMap<String, String> params = new HashMap<>();
    params.put("pv", "1.1");
    HttpResult result = HttpLoader.request(app, "http://api.weather.example/app/update.php?city=CHXX0008", params, null);
    assertEquals(200, result.statusCode);
    assertTrue(new String(result.data, StandardCharsets.UTF_8).contains("citycode=\"CHXX0008\""));
    // The extra parameter is joined with & after the URL's own query, not added as a second query.
    assertTrue(TestSupport.server().requests().contains("/app/update.php?city=CHXX0008&pv=1.1"));
  }
}
