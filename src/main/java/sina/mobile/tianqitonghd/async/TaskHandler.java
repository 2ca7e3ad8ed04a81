/*
 * Runs task callbacks on the handler's thread. Message 1 passes the result, or null if the task is
 * flagged cancelled, and then marks the task FINISHED. Message 2 calls prepare, and message 3
 * calls onCancelled.
 */
package sina.mobile.tianqitonghd.async;

import android.os.Handler;
import android.os.Message;

final class TaskHandler extends Handler {
   @Override
   public final void handleMessage(Message msg) {
      TaskResult result = (TaskResult)msg.obj;
      switch(msg.what) {
      case 1:
         result.task.onPostExecute(result.task.cancelled?null:result.data[0]);
         result.task.status = TaskStatus.FINISHED;
         break;
      case 2:
         NormalAsyncTask.prepare();
         break;
      case 3:
         result.task.onCancelled();
         break;
      }

   }
}
