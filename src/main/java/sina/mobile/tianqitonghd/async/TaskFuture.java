/*
 * Turns the end of a background run into a handler message: what 1 carries the result, and what 3
 * signals cancellation. An exception from doInBackground is rethrown from done as a
 * RuntimeException, so no message is posted and onPostExecute does not run. An interrupted wait
 * logs a warning and still posts a null result.
 */
package sina.mobile.tianqitonghd.async;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class TaskFuture extends FutureTask {
   final NormalAsyncTask owner;

   TaskFuture(NormalAsyncTask owner, Callable callable) {
      super(callable);
      this.owner = owner;
   }

   @Override
   protected final void done() {
      Object result = null;

      try {
         result = this.get();
      } catch (InterruptedException e) {
         Log.w("AbsNormalAsyncTask", e);
      } catch (ExecutionException e) {
         throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
      } catch (CancellationException e) {
         NormalAsyncTask.handler.obtainMessage(3, new TaskResult(this.owner, (Object[]) null)).sendToTarget();
         return;
      } catch (Throwable e) {
         throw new RuntimeException("An error occured while executing doInBackground()", e);
      }

      NormalAsyncTask.handler.obtainMessage(1, new TaskResult(this.owner, new Object[]{result})).sendToTarget();
   }
}
