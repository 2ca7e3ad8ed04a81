/*
 * Receives each ResponseData that CallbackTask delivers after completion or cancellation.
 */
package sina.mobile.tianqitonghd.async;

public interface ResultListener {
   void onResult(ResponseData responseData);
}
