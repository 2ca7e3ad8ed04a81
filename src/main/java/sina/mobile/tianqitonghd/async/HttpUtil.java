/*
 * Wraps HttpURLConnection for the task classes. openConnection builds a connection with 20-second
 * connect and read timeouts. sendGet or sendPost then issues the request on it and returns the
 * response body stream, or null when the status is not accepted. Every I/O failure is rethrown as
 * the Apache HttpException, so callers catch one type. appendCommonParams separately adds device
 * and client query parameters to a URL string. The returned stream stays tied to the connection;
 * the callers in this package close it and disconnect.
 */
package sina.mobile.tianqitonghd.async;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;

import sina.mobile.tianqitonghd.service.RefreshService;

public final class HttpUtil {
   private static final int CONNECTION_TIME_OUT = 20000;

   /**
    * Returns the body stream only for status 200 or 206. Any other status gives null rather than
    * an exception, so null must be treated as failure. The stream is not closed here.
    */
   public static InputStream sendGet(HttpURLConnection conn) throws HttpException {
      try {
         conn.setRequestMethod("GET");
         conn.connect();
         int responseCode = conn.getResponseCode();
         conn.getResponseMessage();
         if(responseCode != HttpURLConnection.HTTP_OK && responseCode != HttpURLConnection.HTTP_PARTIAL) {
            return null;
         } else {
            return conn.getInputStream();
         }
      } catch (ProtocolException e) {
         throw new HttpException(e.getMessage(), e);
      } catch (IOException e) {
         throw new HttpException(e.getMessage(), e);
      }
   }

   /**
    * Values are URL-encoded but names are appended as given, joined by '&'. For example, (a,"x y")
    * and (b,"1") give the body a=x+y&b=1. With null or empty params no body is written. Unlike
    * sendGet, only status 200 yields a stream; 206 gives null.
    */
   public static InputStream sendPost(HttpURLConnection conn, List params) throws HttpException {
      InputStream inputStream = null;
      OutputStream os = null;

      try {
         conn.setRequestMethod("POST");
         conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
         conn.setRequestProperty("charset", "UTF-8");
         if(params != null && params.size() > 0) {
            StringBuilder buff = new StringBuilder();

            for(int i = 0; i < params.size(); ++i) {
               NameValuePair pair = (NameValuePair)params.get(i);
               if(i != 0) {
                  buff.append("&");
               }

               buff.append(pair.getName()).append("=").append(URLEncoder.encode(pair.getValue(), "utf-8"));
            }

            byte[] body = buff.toString().getBytes("UTF-8");
            conn.setRequestProperty("Content-Length", Integer.toString(body.length));
            conn.setDoOutput(true);
            os = conn.getOutputStream();
            os.write(body);
            os.flush();
         }

         // getResponseCode also sends the request when nothing was written, since connect was not
         // called explicitly.
         int responseCode = conn.getResponseCode();
         conn.getResponseMessage();
         if(responseCode == HttpURLConnection.HTTP_OK) {
            inputStream = conn.getInputStream();
         }
      } catch (IOException e) {
         Log.e("Exception", e.getMessage() + "");
         throw new HttpException(e.getMessage(), e);
      } finally {
         if(os != null) {
            try {
               os.close();
            } catch (IOException e) {
               throw new HttpException(e.getMessage(), e);
            }
         }

      }

      return inputStream;
   }

   public static HttpURLConnection openConnection(String url) throws HttpException {
      return createConnection(url);
   }

   public static String appendCommonParams(String sUrl) {
      StringBuilder sbUrl = new StringBuilder(sUrl);
      if(!sUrl.contains("?")) {
         sbUrl.append("?");
      } else {
         sbUrl.append("&");
      }

      try {
         sbUrl.append("device=").append(URLEncoder.encode(Build.MODEL, "utf-8"));
      } catch (UnsupportedEncodingException e) {
         sbUrl.append("device=android");
      }

      sbUrl.append("&os=").append(Build.VERSION.SDK);
      sbUrl.append("&pid=P303");
      sbUrl.append("&pd=0");
      sbUrl.append("&pt=7");
      sbUrl.append("&pver=1.1");
      sbUrl.append("&uid=").append(RefreshService.getCapturedDeviceId());
      return sbUrl.toString();
   }

   /**
    * A null sUrl returns null instead of throwing, which RequestTask reports as code 400. A
    * malformed URL or a failure to open is wrapped in HttpException. No connection is made yet;
    * the timeouts set here apply to the later connect and reads.
    */
   private static HttpURLConnection createConnection(String sUrl) throws HttpException {
      HttpURLConnection conn = null;
      if(sUrl != null) {
         try {
            URL url = new URL(sUrl);
            if(url.getProtocol().toLowerCase().equals("https")) {
               // certificates and host names are checked by the platform defaults
               conn = (HttpsURLConnection)url.openConnection();
            } else {
               conn = (HttpURLConnection)url.openConnection();
            }

            // Both limits are 20000 ms: connecting fails after 20 seconds, and so does a read that
            // waits 20 seconds for data.
            conn.setConnectTimeout(CONNECTION_TIME_OUT);
            conn.setReadTimeout(CONNECTION_TIME_OUT);
            if(-1L > 0L) {
               conn.setRequestProperty("Range", "bytes=-1-");
            }
         } catch (MalformedURLException e) {
            throw new HttpException(e.getMessage(), e);
         } catch (IOException e) {
            throw new HttpException(e.getMessage(), e);
         }
      }

      return conn;
   }
}
