/*
 * Routes a task's completion and cancellation into one listener callback. A finished task hands
 * its ResponseData to the listener. A cancelled task reports a fresh response that only names the
 * task.
 */
package sina.mobile.tianqitonghd.async;

import java.util.ArrayList;

public abstract class CallbackTask extends NormalAsyncTask {
   protected ArrayList results = new ArrayList();
   protected ResultListener listener;

   @Override
   protected final void onPostExecute(Object result) {
      this.deliverResult((ResponseData)result);
   }

   public final void setListener(ResultListener listener) {
      this.listener = listener;
   }

   protected void deliverResult(ResponseData responseData) {
      super.onPostExecute(responseData);
      if(this.listener != null) {
         this.listener.onResult(responseData);
      }

   }

   @Override
   protected final void onCancelled() {
      super.onCancelled();
      if(this.listener != null) {
         this.listener.onResult(new ResponseData(this));
      }

   }
}
