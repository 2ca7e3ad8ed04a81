/*
 * Lowers the worker thread to background priority, then runs the owner's doInBackground with the
 * arguments that execute stored.
 */
package sina.mobile.tianqitonghd.async;

import android.os.Process;

final class TaskCallable extends TaskCallableBase {
   final NormalAsyncTask owner;

   TaskCallable(NormalAsyncTask owner) {
      this.owner = owner;
   }

   @Override
   public final Object call() {
      Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
      return this.owner.doInBackground(this.params);
   }
}
