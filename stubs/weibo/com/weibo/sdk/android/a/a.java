// Stand-in for the Weibo SDK's statuses API (a share service, not rebuilt): it posts the status to
// the real statuses/update.json (form) or statuses/upload.json (multipart, with the picture file
// read from its path) with HttpURLConnection, on the caller's thread, and reports HTTP 200 to the
// listener as success, any other answer or an I/O error as failure. The caller URL-encodes the text
// it uploads with a picture (ShareActivity.sendWithPicture), so upload decodes it before posting.
// Uses only APIs an Android 3.0 device has.
package com.weibo.sdk.android.a;

import com.weibo.sdk.android.a_2;
import com.weibo.sdk.android.net.g;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class a {
  private static final String API = "https://api.weibo.com/2/statuses/";
  private final a_2 token;

  public a(a_2 token) {
    this.token = token;
  }

  public void a(String status, String lat, String lon, g listener) {
    try {
      String[] f = fields(status, lat, lon);
      StringBuilder form = new StringBuilder();
      for (int i = 0; i < f.length; i += 2) {
        form.append(i == 0 ? "" : "&").append(f[i]).append('=').append(URLEncoder.encode(f[i + 1], "UTF-8"));
      }
      post("update.json", "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"), listener);
    } catch (IOException e) {
      listener.b();
    }
  }

  public void a(String status, String picPath, String lat, String lon, g listener) {
    String boundary = "----standin" + Long.toHexString(System.nanoTime());
    try {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      String[] f = fields(status == null ? null : URLDecoder.decode(status, "UTF-8"), lat, lon);
      for (int i = 0; i < f.length; i += 2) {
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[i] + "\"\r\n\r\n"
            + f[i + 1] + "\r\n").getBytes("UTF-8"));
      }
      File pic = new File(picPath);
      body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\""
          + pic.getName() + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
      InputStream in = new FileInputStream(pic);
      try {
        copy(in, body);
      } finally {
        in.close();
      }
      body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
      post("upload.json", "multipart/form-data; boundary=" + boundary, body.toByteArray(), listener);
    } catch (IOException e) {
      listener.b();
    } catch (IllegalArgumentException e) {
      listener.b(); // a status that is not URL-encoded text
    }
  }

  private String[] fields(String status, String lat, String lon) {
    return new String[] {"access_token", orEmpty(token.accessToken), "status", orEmpty(status),
        "lat", orEmpty(lat), "long", orEmpty(lon)};
  }

  private static String orEmpty(String s) {
    return s == null ? "" : s;
  }

  private static void copy(InputStream in, OutputStream out) throws IOException {
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) >= 0; ) out.write(buffer, 0, n);
  }

  private static void post(String api, String type, byte[] body, g listener) {
    int code;
    try {
      HttpURLConnection c = (HttpURLConnection) new URL(API + api).openConnection();
      c.setConnectTimeout(20000);
      c.setReadTimeout(20000);
      c.setRequestMethod("POST");
      c.setRequestProperty("Content-Type", type);
      c.setDoOutput(true);
      c.setFixedLengthStreamingMode(body.length);
      OutputStream out = c.getOutputStream();
      out.write(body);
      out.close();
      code = c.getResponseCode();
      InputStream in = code == 200 ? c.getInputStream() : c.getErrorStream();
      if (in != null) {
        copy(in, new ByteArrayOutputStream());
        in.close();
      }
    } catch (IOException e) {
      code = -1;
    }
    if (code == 200) listener.a(); else listener.b();
  }
}
