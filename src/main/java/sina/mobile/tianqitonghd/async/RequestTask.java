/*
 * Performs one HTTP request described by a RequestParams on a pool thread and parses the body with
 * the supplied Parser. The "url" entry gives the address, and an "httpmethod" of "POST" selects
 * sendPost. The parsed object returns in a ResponseData, which reaches the listener unless the
 * task is cancelled. The extras map is only read and written through put and get; the request
 * itself never uses it.
 */
package sina.mobile.tianqitonghd.async;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpException;

import sina.mobile.tianqitonghd.cache.parser.Parser;
import sina.mobile.tianqitonghd.location.Logger;

public final class RequestTask extends CallbackTask {
   private RequestParams params;
   private List postParams;
   private String url;
   private HashMap extras;
   private Parser parser;

   public RequestTask(Parser parser) {
      this.extras = new HashMap();
      this.parser = parser;
   }

   /**
    * Only the first argument is used. A null url makes openConnection return null, which gives
    * code 400. Every other failure, including an HttpException, leaves code -1 and null data.
    */
   private ResponseData request(RequestParams ... requestParams) {
      InputStream inputStream = null;
      HttpURLConnection conn = null;
      ResponseData result = new ResponseData(this);
      this.params = requestParams[0];
      if(this.params != null) {
         this.url = this.params.get("url");
         Logger.debugText("RequestTask", "request url: " + this.url);

         try {
            conn = HttpUtil.openConnection(this.url);
            if(conn == null) {
               Logger.debugText("RequestTask", "init connection fail!");
               result.setCode(400);
               return result;
            }

            // The match is case-sensitive; "post" or a missing entry sends a GET.
            if("POST".equals(this.params.get("httpmethod"))) {
               inputStream = HttpUtil.sendPost(conn, this.postParams);
            } else {
               inputStream = HttpUtil.sendGet(conn);
            }

            // Without a parser the body is never read and data stays null.
            if(inputStream != null && this.parser != null) {
               result.setData(this.parser.parse(inputStream));
            }
         } catch (HttpException e) {
            Logger.debugText("RequestTask", e.getMessage() + "");
         } finally {
            // This finally block also runs after the early 400 return; there both references are
            // null and nothing is closed.
            if(inputStream != null) {
               try {
                  inputStream.close();
               } catch (IOException e) {
                  Logger.debugText("RequestTask", e.toString());
               }
            }

            if(conn != null) {
               conn.disconnect();
            }

         }
      } else {
         Logger.debugText("RequestTask", "params is null");
      }

      return result;
   }

   @Override
   protected final Object doInBackground(Object ... params) {
      return this.request((RequestParams)params[0]);
   }

   public final void put(Object key, Object value) {
      this.extras.put(key, value);
   }

   @Override
   protected final void deliverResult(ResponseData responseData) {
      // A cancelled task drops its result, so the listener is not called from this path.
      if(!this.isCancelled()) {
         super.deliverResult(responseData);
      }

   }

   public final Object get(Object key) {
      return this.extras.get(key);
   }
}
